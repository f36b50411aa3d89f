// Stand-in for the step-chain helper the upgrade code uses (library not served): one step of a StepChain.
package chain;

public interface Step {
    /**
     * @return NEXT or null to go on, STOP to end the chain
     */
    StepResult run();
}
