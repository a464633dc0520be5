/*
 * Callback contract with one method, called to signal a layout change.
 */
package com.obmelor.notchadaptation;

public interface IEventListener {
    void OnLayoutChange();
}
