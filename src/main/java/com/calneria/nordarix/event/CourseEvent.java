/*
 * Has no fields or methods; its type alone carries the signal.
 */
package com.calneria.nordarix.event;

public class CourseEvent {
}
