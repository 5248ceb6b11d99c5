/*
 * Holds one word category (id, dictionary prefix, split flag, display name, description and name
 * image), with equality defined by id ignoring case.
 */
package com.calrolin.ncc2.matchmanager;

public class Category {

	private String id;
	private String dictionaryPrefix;
	private boolean dictionaryIsSplitted;
	private String name;
	private String description;
	private int nameImageResource;
	
	public Category(String _id, String _dictPrefix, boolean _dictIsSplitted, String _name, String _description, int _nameImageResource) {
		id = _id;
		dictionaryPrefix = _dictPrefix;
		dictionaryIsSplitted = _dictIsSplitted;
		name = _name;
		description = _description;
		nameImageResource = _nameImageResource;
	}
	
	public String getId() {
		return id;
	}
	
	public String getDictionaryPrefix() {
		return dictionaryPrefix;
	}
	
	public boolean isDictionarySplitted() {
		return dictionaryIsSplitted;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getNameImageResource() {
		return nameImageResource;
	}
	
	@Override
	public boolean equals(Object arg) {
		
		if (this == arg) {
			return true;
		}
		if(!(arg instanceof Category)) {
			return false;
		} else {
			Category cat = (Category) arg;
			return id.equalsIgnoreCase(cat.id);
		}
	}
	
	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}
}
