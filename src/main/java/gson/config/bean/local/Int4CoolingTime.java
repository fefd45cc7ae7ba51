package gson.config.bean.local;

import java.util.List;

/**
 * The cooldown penalty ranges of int1_cooling_time / int4_cooling_time.
 */
public class Int4CoolingTime {
    private List<Times> times;

    public List<Times> getTimes() {
        return times;
    }
}
