/*
 * Declares XmlUtil, a class with no fields or methods.
 */
package com.fenrimex.cpichealth.util;

public class XmlUtil {
}
