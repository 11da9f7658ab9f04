/*
 * Holds two entries as public fields, both null until assigned.
 */
package fensano.application.nursing.view.graphview;

import fensano.application.nursing.model.Entry;

class EntryPair {
	public Entry first = null;
	public Entry second = null;
}
