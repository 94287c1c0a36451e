package com.bradato.model.security;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A link saying that a principal key is also known under another key, its alias. The alias key is
 * held as the group key of the membership.
 * This class is not thread safe.
 *
 * @see BradatoPrincipal
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class BradatoPrincipalAlias extends BradatoGroupMembership {

    private static final long serialVersionUID = -2314985201772345083L;

    // No-argument constructor for deserialization.
    protected BradatoPrincipalAlias() {
        // Nothing to do.
    }

}
