/*
 * Plugs custom adapters for two model types into Gson. Each custom adapter wraps the reflective
 * adapter that Gson would otherwise have used for that type.
 */
package com.quanerel.audioengine.model.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.quanerel.audioengine.model.Account;
import com.quanerel.audioengine.model.AccountAdapter;
import com.quanerel.audioengine.model.Chapter;
import com.quanerel.audioengine.model.Content;
import com.quanerel.audioengine.model.ContentAdapter;

/**
 * Gives Content and Account their own adapters; every other type keeps Gson's default.
 */
public class AudioEngineTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The raw class must match exactly, so a subclass of Content is not handled here.
        if (type.getRawType() == Content.class) {
            // getDelegateAdapter skips this factory, so the wrapper gets Gson's next adapter for
            // Content rather than itself. The Chapter adapter is passed in for reading and writing
            // the chapter list.
            return (TypeAdapter<T>) new ContentAdapter(gson.getDelegateAdapter(this, TypeToken.get(Content.class)),
                    gson.getAdapter(Chapter.class));
        }
        if (type.getRawType() == Account.class) {
            return (TypeAdapter<T>) new AccountAdapter(gson.getDelegateAdapter(this, TypeToken.get(Account.class)));
        }
        // Null tells Gson that this factory does not handle the type.
        return null;
    }
}
