// Stand-in for the step-chain helper the upgrade code names as chain.StepResult (library not served).
package chain;

/**
 * What a step tells the chain: go on to the next step, or stop here.
 */
public final class StepResult {
    public static final StepResult NEXT = new StepResult(true);
    public static final StepResult STOP = new StepResult(false);

    private final boolean proceed;

    private StepResult(boolean proceed) {
        this.proceed = proceed;
    }

    public boolean proceeds() {
        return proceed;
    }
}
