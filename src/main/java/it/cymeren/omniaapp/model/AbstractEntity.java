package it.cymeren.omniaapp.model;

public abstract class AbstractEntity {
}
