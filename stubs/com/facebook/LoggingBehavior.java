// Stand-in for the Facebook SDK's LoggingBehavior: the logging option the app turns on.
package com.facebook;

public enum LoggingBehavior {
    GRAPH_API_DEBUG_INFO
}
