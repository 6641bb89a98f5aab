/*
 * Empty RushObject subclass that adds no fields or methods of its own.
 */
package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

public class StrutturaConfiguration extends RushObject {
}
