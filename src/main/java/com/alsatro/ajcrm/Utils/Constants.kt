/*
 * Holds shared compile-time constants in a companion object. Most are string keys for stored
 * values or extras, and a few are plain values: date patterns, a platform name and small integer
 * codes. Because these are const vals, the values are inlined where they are used. Renaming a key
 * string changes where data is stored or read. Values saved under the old string will then no
 * longer be found.
 */
package com.alsatro.ajcrm.Utils

class Constants {
    companion object {
        const val APP_LAUNCHED = "is_app_launched"
        const val LANGUAGE_SELECTED = "is_lang_selected"
        const val LANGUAGE_OBJECT = "language_object"
        const val LANGUAGE_VALUE = "language_value"
        const val COUNTRY_VALUE = "country_value"
        const val FIRST_TIME_LAUNCHED = "is_first_time_launched"
        const val APP_DEFAULTS = "AJCS DEFAULTS"
        const val ZONE_OBJECT = "zone_object"
        const val NATIONALITY_OBJECT = "nationality_object"
        const val DEFAULT_PREF_OBJECT = "default_pref_object"
        const val FILTER_PREF_OBJECT = "filter_pref_object"
        /**
         * An integer code rather than a string key, so it is compared numerically wherever it is
         * used.
         */
        const val RC_SIGN_IN = 10
        const val TOKEN = "user_token"
        const val LONGITUDE = "longitude"
        const val LATITUDE = "latitude"
        const val COORDINATES = "coordinates"

        const val ADDRESS = "address"
        const val STREET = "street"
        const val LOCALITY = "locality"
        const val SUBLOCALITY = "sublocality"
        const val AREA = "area"
        

        const val USER_ID = "user_id"
        const val RANDOM_NUMBER = "random_number"
        const val USERNAME = "username"
        const val MOBILE_NUMNBER = "mobile_number"
        const val PASSWORD = "password"
        /**
         * This is the value itself, not a key under which a value is stored.
         */
        const val PLATFORM = "android"
        const val SERVICEPROVIDER_ID = "spID"
        const val PATIENT_ID = "patient_id"
        const val APPOOINTMENT_ID = "appointment_id"
        const val BOOKING_ID = "booking_id"
        const val CONSUMER_ID = "consumer_id"
        const val BAG_ID = "bag_id"

        const val KEY_PROFILE = "profile"
        const val SERVICE_MODEL = "service_model"
        const val LIST_MODEL = "list_model"
        const val ADDRESS_MODEL = "address_model"
        const val SELECTED_DATE = "selected_date"
        const val COMMISSION_MODEL = "commission_model"


        /**
         * These patterns differ in separator and field order, so parsing must use the same pattern
         * the text was produced with. DATE_FORMATE matches the fixed input pattern in
         * DateUtility.getScheduleDate.
         */
        const val DATE_FORMAT ="yyyy/MM/dd"
        const val TIME_FORMAT = "hh:mm aa"
        const val DATE_FORMATE = "MM/dd/yyyy"
        const val DATE_FORMATE_DISPLAY = "yyyy-MM-dd"
        const val DATE_FORMATE_BOOKING_DETAIL = "dd MMM yyyy"


        const val IS_PAST_APPOINTMENT = "is_past_appointment"
        const val CLEANING_MATERIAL_RATE = "cleaning_material_rate"
        const val BOOKED_SERVICE_OBJECT = "booked_service_object"
        const val VIEW_TYPE = "view_type"
        const val IS_FROM_VERIFICATION = "is_from_verification"
        /**
         * HEADER and NORMAL are one group of codes, and ANY, MALE and FEMALE are another. NORMAL
         * and ANY share the value 0, so values from the two groups cannot be told apart once
         * mixed.
         */
        const val HEADER = 1
        const val NORMAL = 0
        const val ANY = 0
        const val MALE = 1
        const val FEMALE = 2
    }
}
