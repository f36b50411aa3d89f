// Stand-in for the step-chain runner the upgrade code uses (library not served).
package chain;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs steps in the order added until one answers STOP.
 */
public class StepChain {
    private final List<Step> steps = new ArrayList<>();

    public StepChain add(Step step) {
        steps.add(step);
        return this;
    }

    public void run() {
        for (Step step : steps) {
            StepResult result = step.run();
            if (result != null && !result.proceeds()) {
                return;
            }
        }
    }
}
