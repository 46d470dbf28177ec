/*
 * Lets callers reach the app's DaguerreApp instance through any implementer.
 */
package app;

import com.calvotor.style.daguerre.application.DaguerreApp;

public interface DaguerreAppHolder {
    DaguerreApp getDaguerreApp();
}
