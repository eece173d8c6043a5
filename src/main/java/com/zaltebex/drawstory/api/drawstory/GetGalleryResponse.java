/*
 * Response type with no fields; getGallery itself returns a raw ResponseBody.
 */
package com.zaltebex.drawstory.api.drawstory;

public class GetGalleryResponse {
}
