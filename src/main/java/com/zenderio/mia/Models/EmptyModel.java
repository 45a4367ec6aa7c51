package com.zenderio.mia.Models;

/**
 * Empty class
 */
public class EmptyModel {
}
