/*
 * Builds fixed, named sets of PermissionNode objects so that several related permissions can be
 * handled as one unit. Each companion value is built lazily on first access and then reused. Every
 * list is made only of nodes from the PermissionNode companion, so groups that name the same node
 * hold the very same object. For example, LOCATION_FULL, LOCATION_COARSE, BLUETOOTH_FULL and
 * BLUETOOTH_CONNECT all share one LOCATION_COARSE node. A result stored on that node through
 * setPermissionResult is therefore seen by every group that contains it.
 */
package com.zenderio.toolkit.kotlin.Utils.permissions

/**
 * permissionArray is a List despite its name. It keeps the order it was given and does not drop
 * duplicates. The constructor is public and the class is open, so callers can build their own
 * groups as well as using the ones below.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class PermissionGroup constructor(val permissionArray: List<PermissionNode>) {
    
    companion object {
        
        /**
         * ACCOUNTS also carries the contacts-read node, so asking for this group asks for both
         * permissions.
         */
        val ACCOUNTS by lazy { PermissionGroup(listOf(PermissionNode.ACCOUNTS, PermissionNode.CONTACTS_READ)) }
        
        val CAMERA by lazy { PermissionGroup(listOf(PermissionNode.CAMERA)) }
        
        val LOCATION_FULL by lazy {
            PermissionGroup(listOf(PermissionNode.LOCATION_FINE, PermissionNode.LOCATION_COARSE))
        }
        
        val LOCATION_FINE by lazy { PermissionGroup(listOf(PermissionNode.LOCATION_FINE)) }
        
        val LOCATION_COARSE by lazy { PermissionGroup(listOf(PermissionNode.LOCATION_COARSE)) }
        
        val MICROPHONE by lazy { PermissionGroup(listOf(PermissionNode.MICROPHONE)) }
        
        val CALENDAR_FULL by lazy {
            PermissionGroup(listOf(PermissionNode.CALENDAR_READ, PermissionNode.CALENDAR_WRITE))
        }
        
        val CALENDAR_READ by lazy { PermissionGroup(listOf(PermissionNode.CALENDAR_READ)) }
        
        val CALENDAR_WRITE by lazy { PermissionGroup(listOf(PermissionNode.CALENDAR_WRITE)) }
        
        val CONTACTS_FULL by lazy {
            PermissionGroup(listOf(PermissionNode.CONTACTS_READ, PermissionNode.CONTACTS_WRITE))
        }
        
        val CONTACTS_READ by lazy { PermissionGroup(listOf(PermissionNode.CONTACTS_READ)) }
        
        val CONTACTS_WRITE by lazy { PermissionGroup(listOf(PermissionNode.CONTACTS_WRITE)) }
        
        val STORAGE_FULL by lazy {
            PermissionGroup(listOf(PermissionNode.STORAGE_READ, PermissionNode.STORAGE_WRITE))
        }
        
        val STORAGE_READ by lazy { PermissionGroup(listOf(PermissionNode.STORAGE_READ)) }
        
        val STORAGE_WRITE by lazy { PermissionGroup(listOf(PermissionNode.STORAGE_WRITE)) }
        
        val PHONE by lazy { PermissionGroup(listOf(PermissionNode.PHONE)) }
        
        /**
         * Reading BODY_SENSOR forces PermissionNode.BODY_SENSORS, which throws NotImplementedError
         * below KITKAT_WATCH, so this group cannot be built on those devices.
         */
        val BODY_SENSOR by lazy { PermissionGroup(listOf(PermissionNode.BODY_SENSORS)) }
        
        val SMS_FULL by lazy {
            PermissionGroup(listOf(PermissionNode.SMS_READ, PermissionNode.SMS_RECEIVE, PermissionNode.SMS_SEND))
        }
        
        val SMS_READ by lazy { PermissionGroup(listOf(PermissionNode.SMS_READ)) }
        
        val SMS_RECEIVE by lazy { PermissionGroup(listOf(PermissionNode.SMS_RECEIVE)) }
        
        val SMS_SEND by lazy { PermissionGroup(listOf(PermissionNode.SMS_SEND)) }
        
        /**
         * Both Bluetooth groups also list the coarse location node, so requesting either one
         * includes a location permission.
         */
        val BLUETOOTH_FULL by lazy {
            PermissionGroup(
                listOf(
                    PermissionNode.BLUETOOTH,
                    PermissionNode.BLUETOOTH_ADMIN,
                    PermissionNode.LOCATION_COARSE
                )
            )
        }
        
        val BLUETOOTH_CONNECT by lazy {
            PermissionGroup(
                listOf(
                    PermissionNode.BLUETOOTH,
                    PermissionNode.LOCATION_COARSE
                )
            )
        }
    }
    
}
