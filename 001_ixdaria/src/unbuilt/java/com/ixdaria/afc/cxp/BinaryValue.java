/*
 * A named binary value owned by a Key, whose bytes and inherit flag are filled from XML element
 * attributes during parsing.
 */
package com.ixdaria.afc.cxp;

import com.ixdaria.obcs.DataDecoder;

import org.xml.sax.Attributes;

public class BinaryValue extends Value {
    private byte[] data;

    public BinaryValue(Key owner) {
        this(owner, null, null);
    }

    public BinaryValue(Key owner, String name, byte[] data) {
        super(owner);

        setName(name);
        this.data = data;
    }

    @Override
    public void parse(String namespaceURI, String localName, String qName, Attributes attributes) {
        super.parse(namespaceURI, localName, qName, attributes);

        // Without a data attribute the bytes given to the constructor stay; a present one is
        // decoded and replaces them.
        if (attributes.getValue("data") != null) {
            data = DataDecoder.decode(attributes.getValue("data"));
        }

        setInheritParentAttribs("Y".equals(attributes.getValue("inheritParentAttribute")));
    }
}
