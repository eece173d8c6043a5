// Stand-in for the Facebook SDK's GraphResponse: handed to Graph callbacks alongside the local answer.
package com.facebook;

public class GraphResponse {
}
