/*
 * Holds an artist's albums and singles, and either list may be null.
 */
package uz.netco.pojo

class ArtistItem(var albums: List<AudioAlbum>?, var singles: List<Single>?) {

}
