/*
 * Plain serializable element with a Long id and a name, where equality and hash code depend only
 * on the id.
 */
package com.cybezo.framework;

import java.io.Serializable;

public class BaseElement implements Serializable{
	public Long Id;
	public String Name;
	
	public BaseElement(){
		
	}
	
	public BaseElement(Long EheId, String EheName){
		Id = EheId;
		Name = EheName;
	}
	
	/**
	 * Two BaseElements are equal when their ids are equal by value, and two null ids also count as
	 * equal.
	 */
	public boolean equals(Object obj){
		if(obj instanceof BaseElement)
			 return this.Id == null ? ((BaseElement)obj).Id == null : this.Id.equals(((BaseElement)obj).Id);
		return super.equals(obj);
	}
	
	public int hashCode(){
		return Id == null ? 0 : Id.hashCode();
	}
}
