package com.zenderio.mia.Models;

/**
 * Article Model item
 */
public class ObjectModelArticleItem extends GlobalModel {
}
