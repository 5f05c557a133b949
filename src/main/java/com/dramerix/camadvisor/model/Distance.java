/*
 * Converts a metre count into a display value and unit, switching to kilometres at 1000 m.
 */
package com.dramerix.camadvisor.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 友好型实际距离
 */
public class Distance {

	public BigDecimal value;
	public String unit;

	public Distance(long meters) {
		if (meters >= 1000) {
			// One decimal, half-up: 1250 m becomes 1.3 km, and 999 m stays in metres as 999 m.
			double distance = meters / 1000d;
			value = BigDecimal.valueOf(distance).setScale(1, RoundingMode.HALF_UP);
			unit = "km";
        } else {
			value = new BigDecimal(meters).setScale(0, RoundingMode.HALF_UP);
			unit = "m";
        }
    }

}
