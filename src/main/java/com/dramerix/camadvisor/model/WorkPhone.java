package com.dramerix.camadvisor.model;

/**
 * The work phone reply of common/workPhone (Gson). No caller reads its fields.
 */
public class WorkPhone {
}
