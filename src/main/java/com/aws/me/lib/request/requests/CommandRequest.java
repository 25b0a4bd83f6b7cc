package com.aws.me.lib.request.requests;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.request.cache.Cache;

/**
 * The request that fetches the remote {@link Command}. The {@link com.aws.me.lib.request.RequestManager}
 * runs it before it dispatches a request whenever it holds no valid command.
 */
public interface CommandRequest {

    /** The command the last execute fetched; null if none was fetched. */
    Command getCommandData();

    /** Fetches the command; current is the one the manager holds now, or null. */
    void execute(Command current, Cache cache) throws Exception;
}
