/*
 * Callback interface whose only method takes no arguments and signals a request to download more.
 */
package com.lorlanix.app.utils.qb;

public interface PaginationHistoryListener {

    void downloadMore();

}
