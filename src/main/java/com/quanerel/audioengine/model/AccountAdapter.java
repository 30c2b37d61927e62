/*
 * Parses an account JSON object field by field into an Account, turning its licenses array into a
 * list of ContentInfo, while writing is handed to the adapter passed in at construction.
 */
package com.quanerel.audioengine.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends TypeAdapter<Account> {

    private TypeAdapter<Account> delegate;
    private Gson gson;

    public AccountAdapter(TypeAdapter<Account> delegate)
    {
        this.delegate = delegate;
        // A plain Gson with no custom adapters registered, used only to parse each element of the
        // licenses array.
        gson = new GsonBuilder().create();
    }

    @Override
    public Account read(JsonReader reader) throws IOException {
        Account account = new Account();
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("id")) {
                account.id = reader.nextLong();
            } else if (name.equals("name")) {
                account.name = reader.nextString();
            } else if (name.equals("licenses")) {
                // The JSON key licenses fills the contentInfo field; an empty array yields an
                // empty list.
                List<ContentInfo> acctContentInfoList = new ArrayList<ContentInfo>();
                reader.beginArray();
                while(reader.hasNext())  {
                    ContentInfo curAccountContentInfo = gson.fromJson(reader, ContentInfo.class);
                    acctContentInfoList.add(curAccountContentInfo);
                }
                reader.endArray();
                account.contentInfo = acctContentInfoList;
            } else {
                // Unknown keys have their whole value skipped, so the reader stays positioned on
                // the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return account;
    }

    @Override
    public void write(JsonWriter out, Account value) throws IOException {
        delegate.write(out, value);
    }
}
