/*
 * Declares Retrofit GET endpoints, and Retrofit builds their implementation from these annotations
 * at runtime. Each backend call sends the same fixed mapi-key header and a lang query parameter.
 * Each returns a raw ResponseBody Call, so callers parse the body themselves. Paged lists add a
 * page parameter, and detail calls send the item id under tid or nid depending on the endpoint.
 * Every relative path resolves against the base URL of the Retrofit instance that creates this
 * interface.
 */
package com.alsatro.ajcenterforstudies.NetworkApis.ApiInterfaces

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface ApiEndPoints {

    /**
     * Query parameters follow the argument order; for example, language "en", category "5" and
     * page 2 give getArticlesByCategory?lang=en&tid=5&page=2.
     */
    @GET("getArticlesByCategory")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getArticlesListByCategory(@Query("lang") language: String, @Query("tid") categoryId: String, @Query("page") pageNumber: Int): Call<ResponseBody>


    /**
     * The id goes out under the nid key.
     */
    @GET("getArticleDetails")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getArticleDetails(@Query("lang") language: String, @Query("nid") articleId: String): Call<ResponseBody>


    /**
     * Author ids go out under tid, unlike article ids.
     */
    @GET("getAuthorDetails")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getAuthorDetails(@Query("lang") language: String, @Query("tid") authorId: String): Call<ResponseBody>


    /**
     * Event ids use nid, the same key as articles.
     */
    @GET("getEventDetails")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getEventDetails(@Query("lang") language: String, @Query("nid") eventId: String): Call<ResponseBody>


    /**
     * Book ids go out under tid.
     */
    @GET("getBookDetails")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getEBooksDetails(@Query("lang") language: String, @Query("tid") ebookId: String): Call<ResponseBody>


    @GET("getMagazineDetails")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getMagazineDetails(@Query("lang") language: String, @Query("tid") magazineId: String): Call<ResponseBody>


    /**
     * The year is a String and is sent exactly as given, next to the page number.
     */
    @GET("getArchivedEvents")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getArchivedEventsByYear(@Query("lang") language: String, @Query("year") year: String, @Query("page") pageNumber: Int): Call<ResponseBody>


    /**
     * Magazines are filtered by year as well as paged.
     */
    @GET("getMagazines")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getMagazinesList(@Query("lang") language: String, @Query("year") year: String, @Query("page") pageNumber: Int): Call<ResponseBody>


    /**
     * Paged by page number only, with no year or category filter.
     */
    @GET("getAuthorsList")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getAuthorsList(@Query("lang") language: String, @Query("page") pageNumber: Int): Call<ResponseBody>


    @GET("getBooks")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getEBooksList(@Query("lang") language: String, @Query("page") pageNumber: Int): Call<ResponseBody>


    @GET("getSearchResults")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getSearchResults(@Query("lang") language: String, @Query("keywords") keywords: String, @Query("page") pageNumber: Int): Call<ResponseBody>


    @GET("getAnnualReports")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getAnnualReportsList(@Query("lang") language: String, @Query("page") pageNumber: Int): Call<ResponseBody>


    /**
     * This and the calls below it take only lang and return the whole list without paging.
     */
    @GET("getEventsList")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getEventsList(@Query("lang") language: String): Call<ResponseBody>


    @GET("getCategories")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getArticleCategories(@Query("lang") language: String): Call<ResponseBody>


    @GET("getRandomAuthor")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getRandomAuthor(@Query("lang") language: String): Call<ResponseBody>


    @GET("getSliderList")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getHomeSliderImagesList(@Query("lang") language: String): Call<ResponseBody>


    @GET("getBanners")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getBannersList(@Query("lang") language: String): Call<ResponseBody>


    @GET("getVideosList")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getVideosList(@Query("lang") language: String): Call<ResponseBody>

    /**
     * Like the other backend calls, this one carries the mapi-key header; the playlists call below
     * carries no header and passes its key as a query parameter.
     */
    @GET("getYouTubePlaylist")
    @Headers("mapi-key:YOUR_MAPI_KEY")
    fun getYoutubePlaylists(@Query("lang") language: String): Call<ResponseBody>

    // Google Apis for YouTube Playlist.
    @GET("playlists")
    fun getYoutubePlaylistDetails(@Query("part") part: String, @Query("id") playlistId: String, @Query("key") googleAPIKey: String): Call<ResponseBody>


}
