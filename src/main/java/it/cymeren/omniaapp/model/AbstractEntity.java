package it.cymeren.omniaapp.model;

import co.uk.rushorm.core.RushObject;

import java.io.Serializable;

public abstract class AbstractEntity extends RushObject implements Serializable {
}
