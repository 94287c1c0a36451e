package com.bradato.util.serialization.jaxb;

import com.bradato.model.Point;
import com.bradato.model.document.FieldValue;
import com.bradato.model.security.BradatoAcl;
import com.bradato.model.security.BradatoPrincipal;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB form of a Field, filled and read by XmlFieldAdapter. XmlSeeAlso registers Point,
 * BradatoPrincipal and BradatoAcl so that values held as Object can be bound to those classes.
 */
@SuppressWarnings({"ALL"})
@XmlType(name = "Field")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({Point.class, BradatoPrincipal.class, BradatoAcl.class})
final public class FieldContainer {
  /** The list of values in this field. */
  List<FieldValue<Object>> values = null;
  @XmlAttribute
  String name = null;
  @XmlAttribute
  String displayName = null;
  @com.bradato.util.SuppressWarnings("URF_UNREAD_FIELD")
  Map<String, Object> metadata = null;
  @com.bradato.util.SuppressWarnings("URF_UNREAD_FIELD")
  Object sortValue = null;
  @XmlJavaTypeAdapter(XmlLocaleAdapter.class)
  Locale locale = null;
  // Fully qualified class name that XmlFieldAdapter.unmarshal loads with Class.forName; when
  // absent the field is typed as Object.
  String type = Object.class.getName();

}
