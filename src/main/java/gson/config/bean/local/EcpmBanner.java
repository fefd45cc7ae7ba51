package gson.config.bean.local;

/**
 * A banner eCPM step of the config; the slot keeps the list as it came.
 */
public class EcpmBanner {
}
