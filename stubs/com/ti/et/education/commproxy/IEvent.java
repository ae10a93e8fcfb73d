/*
 * Stand-in for the comm-proxy framework's IEvent: an input event sent to a handheld.
 */
package com.ti.et.education.commproxy;

public interface IEvent {
}
