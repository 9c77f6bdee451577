/*
 * Gson-serializable paging request; @field:SerializedName puts the JSON names on the backing
 * fields, where Gson reads them.
 */
package com.alsatro.ajcenterforstudies.NetworkApis.ServiceRequestModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetByPagingRequest(@field:SerializedName("pageSize")  var pageSize: Int,
                              @field:SerializedName("pageNumber")  var pageNumber: Int) : Serializable
