/*
 * Holds a user profile read from JSON through Gson field names, and turns it into multipart form
 * parts for an update request. createUserProfileRequest adds one text part for each non-null
 * field. The name property joins first and last name and feeds the "name" part. A chosen bitmap
 * goes through imageToRequestBody, which compresses it to JPEG, writes it to the cache directory
 * and returns the bytes as a part. Building the request also sets config.didSetLocation when a
 * location is present, so the call has a side effect beyond its returned map.
 */
package com.zenderio.mia.Models

import android.graphics.Bitmap
import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

data class ObjectModelUserProfile(
    @Expose
    @SerializedName("name")
    var displayName: String? = null,

    @Expose
    @SerializedName("first_name")
    var firstName: String? = null,

    @Expose
    @SerializedName("last_name")
    var lastName: String? = null,

    @Expose
    @SerializedName("email")
    var email: String? = null,

    @Expose
    @SerializedName("email_verified_at")
    var emailVerifiedAt: String? = null,

    @Expose
    @SerializedName("privacy_policy_id")
    var privacyPolicyId: String? = null,

    @Expose
    @SerializedName("department")
    var department: ObjectModelDepartment? = null,

    @Expose
    @SerializedName("branch")
    var branch: ObjectModelDepartment? = null,

    @Expose
    @SerializedName("location")
    var location: ObjectModelCompanyLocation? = null,

    @Expose
    @SerializedName("phone_number")
    var phoneNumber: String? = null,

    @Expose
    @SerializedName("date_of_birth")
    var birthday: String? = null,

    @Expose
    @SerializedName("date_of_start_work")
    var workSince: String? = null,

    @Expose
    @SerializedName("image")
    var image: ObjectModelImage? = null,

    @Expose
    @SerializedName("has_accepted_latest_privacy_policy")
    var privacyPolicyAccepted: Boolean? = false,

    @Expose
    @SerializedName("privacy_policy")
    var privacyPolicy: ObjectModelPrivacyPolicyData? = null,


    var imageBitmap: Bitmap? = null,

    var deleteBitmap: Boolean = false
) : GlobalModel() {
    /**
     * Declared in the body, so it is not part of the data-class equals, copy or toString.
     */
    var publicProfile: Boolean = true

    /**
     * Returns null only when valid() rejects both names; otherwise it joins the non-null ones with
     * one space, so firstName "Ann" and lastName null give "Ann".
     */
    val name: String?
        get() = if (!this.firstName.valid() && !this.lastName.valid()) null else TextUtils.join(
            " ",
            arrayOf(this.firstName, this.lastName).filterNotNull()
        )


    /**
     * Each key is a multipart part name, and a new map is built on every call.
     */
    fun createUserProfileRequest(): Map<String, RequestBody?> {
        val map = mutableMapOf<String, RequestBody?>()
        this.firstName?.let {
            map["first_name"] = it.toRequestBody()
        }
        this.lastName?.let {
            map["last_name"] = it.toRequestBody()
        }

        this.name?.let {
            // The part is sent whenever first or last name is set, with the full name they make.
            map["name"] = it.toRequestBody()
        }

        // Email is sent only while emailVerifiedAt is null or empty, so a verified address is not
        // resubmitted.
        if (this.emailVerifiedAt.isNullOrEmpty()) {
            this.email?.let {
                map["email"] = it.toRequestBody()
            }
        }

        // A branch or department with a null ID still adds its part, with an empty body.
        this.branch?.let {
            map["branchId"] = (it.ID ?: "").toRequestBody()
        }
        this.department?.let {
            map["departmentId"] = (it.ID ?: "").toRequestBody()
        }

        this.phoneNumber?.let {
            map["phone_number"] = it.toRequestBody()
        }
        this.location?.let {
            // The flag is set as soon as a location is put into the map, before any response comes
            // back.
            config.didSetLocation = true
            map["company_location_id"] = (it.ID?.toString() ?: "").toRequestBody()
        }
        this.workSince?.let {
            map["dateOfStartWork"] = it.toRequestBody()
        }
        this.birthday?.let {
            map["dateOfBirth"] = it.toRequestBody()
        }
        this.privacyPolicyId?.let {
            map["privacy_policy_id"] = it.toRequestBody()
        }

        // deleteBitmap wins: it puts imageId with a null body and adds no image part, even when
        // imageBitmap is set.
        if (deleteBitmap) {
            map["imageId"] = null
        } else {
            this.imageBitmap?.let {
                // The key carries the multipart part name together with its file name
                map["image\"; filename=\"image.jpg\""] = imageToRequestBody(it)
            }
        }
        return map
    }

    // Writes the bitmap as JPEG into the cache dir and sends the JPEG's bytes
    private fun imageToRequestBody(bitmap: Bitmap): RequestBody {
        // Every call reuses the same cache file, so a second upload overwrites the first's file.
        val filePath = File(AppClass.appContext.cacheDir, "image.jpg")
        // An IOException here is only printed, and the write below still opens the file.
        if (!filePath.exists()) {
            try {
                filePath.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        val bos = ByteArrayOutputStream()
        // Quality 80 of 100; the bytes stay in memory, so the returned body does not depend on the
        // file write.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
        val bitmapdata = bos.toByteArray()

        // Write errors are printed and swallowed, and use closes the stream even when write
        // throws.
        try {
            FileOutputStream(filePath).use { fos ->
                fos.write(bitmapdata)
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return RequestBody.create("image/jpg".toMediaTypeOrNull(), bitmapdata)
    }


    /**
     * Wraps each text field as a text/plain part.
     */
    private fun String.toRequestBody(): RequestBody {
        return RequestBody.create("text/plain".toMediaTypeOrNull(), this)
    }
}
