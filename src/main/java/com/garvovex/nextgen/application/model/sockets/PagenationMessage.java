package com.garvovex.nextgen.application.model.sockets;

import com.google.gson.annotations.SerializedName;

/**
 * A paged reply: how many items match in all, whatever the page holds.
 */
public class PagenationMessage extends CommandMessage {

    @SerializedName("totalCount")
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
