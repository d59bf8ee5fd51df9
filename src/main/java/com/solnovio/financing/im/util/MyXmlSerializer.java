/*
 * Wraps the platform XmlSerializer and forwards every call to it, except that attribute() silently
 * drops an attribute whose value is null. The methods that return a serializer return the wrapper
 * itself rather than the inner one, so chained calls keep passing through the null check. The
 * usual XmlSerializer call order still applies: setOutput first, then startDocument, then tags,
 * attributes and text.
 */
package com.solnovio.financing.im.util;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * The platform XML serializer, except that an attribute with a null value is left out.
 */
public class MyXmlSerializer implements XmlSerializer {
    /**
     * Each wrapper owns its own platform serializer instance, created with the wrapper.
     */
    private final XmlSerializer s = Xml.newSerializer();

    @Override
    public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
        // A null value writes nothing, so no attribute with that name appears in the output.
        if (value != null) {
            s.attribute(namespace, name, value);
        }
        // Returning this instead of the inner serializer's result keeps chained attribute calls
        // inside the wrapper.
        return this;
    }

    @Override
    public void setFeature(String name, boolean state) {
        s.setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        return s.getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        s.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return s.getProperty(name);
    }

    @Override
    public void setOutput(OutputStream os, String encoding) throws IOException {
        s.setOutput(os, encoding);
    }

    @Override
    public void setOutput(Writer writer) throws IOException {
        s.setOutput(writer);
    }

    @Override
    public void startDocument(String encoding, Boolean standalone) throws IOException {
        s.startDocument(encoding, standalone);
    }

    @Override
    public void endDocument() throws IOException {
        s.endDocument();
    }

    @Override
    public void setPrefix(String prefix, String namespace) throws IOException {
        s.setPrefix(prefix, namespace);
    }

    @Override
    public String getPrefix(String namespace, boolean generatePrefix) {
        return s.getPrefix(namespace, generatePrefix);
    }

    @Override
    public int getDepth() {
        return s.getDepth();
    }

    @Override
    public String getNamespace() {
        return s.getNamespace();
    }

    @Override
    public String getName() {
        return s.getName();
    }

    @Override
    public XmlSerializer startTag(String namespace, String name) throws IOException {
        s.startTag(namespace, name);
        // Returns the wrapper so a chained attribute() after startTag still skips null values.
        return this;
    }

    @Override
    public XmlSerializer endTag(String namespace, String name) throws IOException {
        s.endTag(namespace, name);
        return this;
    }

    @Override
    public XmlSerializer text(String text) throws IOException {
        s.text(text);
        return this;
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len) throws IOException {
        s.text(buf, start, len);
        return this;
    }

    @Override
    public void cdsect(String text) throws IOException {
        s.cdsect(text);
    }

    @Override
    public void entityRef(String text) throws IOException {
        s.entityRef(text);
    }

    @Override
    public void processingInstruction(String text) throws IOException {
        s.processingInstruction(text);
    }

    @Override
    public void comment(String text) throws IOException {
        s.comment(text);
    }

    @Override
    public void ignorableWhitespace(String text) throws IOException {
        s.ignorableWhitespace(text);
    }

    @Override
    public void docdecl(String text) throws IOException {
        s.docdecl(text);
    }

    @Override
    public void flush() throws IOException {
        s.flush();
    }
}
