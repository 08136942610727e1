package com.galvenia.core.commons.exception;

/**
 * <code>EntityType</code> would be used to identify the entity against Exception Code.
 * The actual Entity would be available in the Microservice Project where all constants are defined.
 * <p>Example Enum Implementation on Microservice</p>
 * 
 * <pre>
 * public enum ExceptionEntities implements EntityType{
 *		SPEC(EnumEntities.SPEC_ENT),
 *		LEAD(EnumEntities.LEAD_ENT);
 *
 *		private long entityCode;
 *
 *		private ExceptionEntities(long entityCode) {
 *			this.entityCode = entityCode;
 *		}
 *		
 *		public long getEntityCode() {
 *			return entityCode;
 *		}
 *	}
 * </pre>
 *
 */
public interface EntityType {
	/**
	 * Retrieve Value of <code>name</code> for respective Entity enum value in Microservice
	 * @return String
	 */
	public String name();
	
	/**
	 * Retrieve Entity Code associated with enum value of Entity in Microservice
	 * @return Entity Code
	 */
	public long getEntityCode();
}
