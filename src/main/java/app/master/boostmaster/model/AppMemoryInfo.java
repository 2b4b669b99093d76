/*
 * Holds the memory figure of one scanned process, as filled by AppScanner.
 */
package app.master.boostmaster.model;

public class AppMemoryInfo {
    /** The process's memory (total PSS) in KB. */
    public int usedMemory;
}
