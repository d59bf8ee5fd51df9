/*
 * An ORMLite row in the cache table, keyed by its string key and storing a string value with an
 * expiry time; ORMLite uses the no-argument constructor.
 */
package com.solnovio.financing.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cache")
public class Cache {
	@DatabaseField(id = true) public String key;
	@DatabaseField public String value;
	@DatabaseField public long expiredAt;

    public Cache() {}

	public Cache(final String key, final String value) {
		this.key = key;
		this.value = value;
		// The two-argument form always sets expiredAt to 0.
		this.expiredAt = 0L;
	}

	public Cache(final String key, final String value, final long expiredAt) {
		this.key = key;
		this.value = value;
		this.expiredAt = expiredAt;
	}
}
