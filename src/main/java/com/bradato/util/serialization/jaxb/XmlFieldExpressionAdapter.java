/*
 * Writes a FieldExpression as its toString text and reads it back with
 * FieldExpressionFactory.parseFieldExpression, so the parser must accept that text.
 */
package com.bradato.util.serialization.jaxb;

import com.bradato.model.request.fields.FieldExpression;
import com.bradato.util.FieldExpressionFactory;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class XmlFieldExpressionAdapter extends XmlAdapter<String, FieldExpression> {

  @Override
  public String marshal(FieldExpression fe) throws Exception {
    return fe.toString();
  }

  @Override
  public FieldExpression unmarshal(String s) throws Exception {
    return FieldExpressionFactory.parseFieldExpression(s);
  }

}
