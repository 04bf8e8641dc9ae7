package com.cybezo.model.doctype;

/**
 * Extension categories of a file, named as the server sends them. Any other category reads as
 * other.
 */
public enum DocumentType {
    document, text, cad, markdown, image, other
}
