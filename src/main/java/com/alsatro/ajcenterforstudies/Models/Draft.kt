/*
 * Holds a draft's id, name and creation date as strings; init assigns all three lateinit fields,
 * so none is read uninitialized.
 */
package com.alsatro.ajcenterforstudies.Models

import java.io.Serializable

class Draft(id: String,
        name: String,
        dateCreated: String) : Serializable {
    lateinit var id: String
    lateinit var name: String
    lateinit var dateCreated: String

    init {
        this.id = id
        this.name = name
        this.dateCreated = dateCreated
    }
}
