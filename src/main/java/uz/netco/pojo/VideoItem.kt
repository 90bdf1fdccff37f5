/*
 * Carries one video's catalogue record: titles, credits, ratings, poster sizes, dates and flags.
 */
package uz.netco.pojo

import java.io.Serializable

/**
 * Every field is nullable, and all but id are Strings, even number-like ones such as year, budget,
 * file_count and the rating counts, so arithmetic needs parsing first; the flags fav, hd and is_3d
 * are strings too. Serializable works here because Int and String both serialize.
 */
class VideoItem(var id: Int?,
                var title: String?,
                var title_eng: String?,
                var actors_str: String?,
                var directors_str: String?,
                var producers_str: String?,
                var scenarists_str: String?,
                var countries_str: String?,
                var genres_str: String?,
                var age: String?,
                var description: String?,
                var fav: String?,
                var hd: String?,
                var is_3d: String?,
                var rating_count_imdb: String?,
                var rating_imdb: String?,
                var rating_count_kinopoisk: String?,
                var rating_kinopoisk: String?,
                var poster_small: String?,
                var poster: String?,
                var poster_big: String?,
                var poster_240: String?,
                var year: String?,
                var file_count: String?,
                var budget: String?,
                var date_published_str: String?,
                var date_published_class: String?) : Serializable
