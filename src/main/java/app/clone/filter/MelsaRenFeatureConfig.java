package app.clone.filter;

import com.oplus.melsaren.msg.AppOptimizePolicy;
import com.oplus.melsaren.msg.TimeRule;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The transfer's tunable configuration: the per-model time rules the remaining-time estimate
 * uses and the new phone's app optimize policy. Nothing configured means built-in defaults
 * (null rule or policy).
 */
public class MelsaRenFeatureConfig {
    public static final ConcurrentHashMap<String, TimeRule> timeRules = new ConcurrentHashMap<>();
    public static volatile AppOptimizePolicy appOptimizePolicy;

    public static TimeRule getTimeRule(String modelName) {
        return modelName == null ? null : timeRules.get(modelName);
    }

    public static AppOptimizePolicy getAppOptimizePolicy() {
        AppOptimizePolicy policy = appOptimizePolicy;
        return policy == null ? null : policy.copy();
    }
}
