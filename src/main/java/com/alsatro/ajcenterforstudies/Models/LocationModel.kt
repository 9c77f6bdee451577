/*
 * Serializable pair of a record id and a location id, both internal, so only this module reads
 * them.
 */
package com.alsatro.ajcenterforstudies.Models

import java.io.Serializable

class LocationModel : Serializable {

    internal var recordId: Int = 0
    internal var locationId: Int = 0

    constructor(recordId: Int, locationId: Int) {
        this.recordId = recordId
        this.locationId = locationId
    }
}
