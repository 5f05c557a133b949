/*
 * Holds one test drive record linked to a customer by customerId: the track identifiers, elapsed
 * time, distance, and average and maximum speed of the drive, along with string timestamps, a date
 * and several code strings. It only stores and returns values; nothing here validates or converts
 * them.
 */
package com.dramerix.camadvisor.model;

public class TestDriveRecord {

	
	/**
	 * Numeric fields are primitives starting at 0, so they can never be null, and an unset id
	 * reads the same as a stored 0.
	 */
	private int id = 0;
	private int customerId = 0;
	private long amapServiceId = 0;
	private long amapTerminalId = 0;
	private long amapTrackId = 0;
	private long amapTime = 0;
	private long amapDistance = 0;
	/**
	 * Speeds are float and can hold fractions, while time and distance are whole-number longs.
	 */
	private float amapAvgSpeed = 0;
	private float amapMaxSpeed = 0;
	/**
	 * Timestamps and the test drive date are kept as strings and are not parsed or format-checked
	 * here.
	 */
	private String createdDt;
	private String updatedDt;
	private String honoraryTitle;
	private String receiveCode;
	private String testDriveDate;
	private String numUniqueCode;
	/**
	 * Accessors pass values through unchanged; none of them substitutes a default the way the
	 * performance classes do.
	 */
	public float getAmapAvgSpeed() {
		return amapAvgSpeed;
	}
	public long getAmapDistance() {
		return amapDistance;
	}
	public float getAmapMaxSpeed() {
		return amapMaxSpeed;
	}
	public long getAmapServiceId() {
		return amapServiceId;
	}
	public long getAmapTerminalId() {
		return amapTerminalId;
	}
	public long getAmapTime() {
		return amapTime;
	}
	public long getAmapTrackId() {
		return amapTrackId;
	}
	public String getCreatedDt() {
		return createdDt;
	}
	public int getCustomerId() {
		return customerId;
	}
	public String getHonoraryTitle() {
		return honoraryTitle;
	}
	public int getId() {
		return id;
	}
	public String getNumUniqueCode() {
		return numUniqueCode;
	}
	public String getReceiveCode() {
		return receiveCode;
	}
	public String getTestDriveDate() {
		return testDriveDate;
	}
	public String getUpdatedDt() {
		return updatedDt;
	}
	public void setAmapAvgSpeed(float amapAvgSpeed) {
		this.amapAvgSpeed = amapAvgSpeed;
	}
	public void setAmapDistance(long amapDistance) {
		this.amapDistance = amapDistance;
	}
	public void setAmapMaxSpeed(float amapMaxSpeed) {
		this.amapMaxSpeed = amapMaxSpeed;
	}
	public void setAmapServiceId(long amapServiceId) {
		this.amapServiceId = amapServiceId;
	}
	public void setAmapTerminalId(long amapTerminalId) {
		this.amapTerminalId = amapTerminalId;
	}
	public void setAmapTime(long amapTime) {
		this.amapTime = amapTime;
	}
	public void setAmapTrackId(long amapTrackId) {
		this.amapTrackId = amapTrackId;
	}
	public void setCreatedDt(String createdDt) {
		this.createdDt = createdDt;
	}
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public void setHonoraryTitle(String honoraryTitle) {
		this.honoraryTitle = honoraryTitle;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNumUniqueCode(String numUniqueCode) {
		this.numUniqueCode = numUniqueCode;
	}
	public void setReceiveCode(String receiveCode) {
		this.receiveCode = receiveCode;
	}
	public void setTestDriveDate(String testDriveDate) {
		this.testDriveDate = testDriveDate;
	}
	public void setUpdatedDt(String updatedDt) {
		this.updatedDt = updatedDt;
	}
	
}
