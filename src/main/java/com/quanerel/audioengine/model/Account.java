package com.quanerel.audioengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A library account and its audiobook licenses, read by AccountAdapter.
 */
public class Account {
    public long id;
    public String name;
    public List<ContentInfo> contentInfo = new ArrayList<>();
}
