package com.dorsadex.odf2.modules.email.service.zip;

import java.util.Map;

/**
 * A named piece of data, such as an archive or one of its entries; type and attributes are passed
 * on unchanged and may be null.
 */
public class DataWrapper {

    private final byte[] data;
    private final String name;
    private final String type;
    private final Map<String, String> attributes;

    public DataWrapper(byte[] data, String name, String type, Map<String, String> attributes) {
        this.data = data;
        this.name = name;
        this.type = type;
        this.attributes = attributes;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
