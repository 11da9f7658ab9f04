/*
 * Groups the generated raw-resource ids for the WHO growth percentile tables under one nested
 * class, one constant per measure, sex and percentile curve. Each constant copies the matching
 * R.raw id, so its value is fixed at build time and follows any regeneration of resources. Names
 * follow who_age_, then the measure (head, length or weight), then the sex (boy or girl), then
 * perc_ and the percentile (3, 15, 50, 85 or 97). Three measures, two sexes and five percentiles
 * give thirty constants.
 */
package fensano.application.nursing;

/**
 * Resource-id groups.
 */
public final class ResourceIds {

    /**
     * Raw WHO percentile resource identifiers.
     */
    public static final class WhoPercentileIds {

        /**
         * Head measure by age for boys; within each group the curves are listed in string order of
         * the suffix, so 15 comes before 3.
         */
        public static final int who_age_head_boy_perc_15 = R.raw.who_age_head_boy_perc_15;
        public static final int who_age_head_boy_perc_3 = R.raw.who_age_head_boy_perc_3;
        public static final int who_age_head_boy_perc_50 = R.raw.who_age_head_boy_perc_50;
        public static final int who_age_head_boy_perc_85 = R.raw.who_age_head_boy_perc_85;
        public static final int who_age_head_boy_perc_97 = R.raw.who_age_head_boy_perc_97;

        /**
         * Head measure by age for girls, with the same five percentiles.
         */
        public static final int who_age_head_girl_perc_15 = R.raw.who_age_head_girl_perc_15;
        public static final int who_age_head_girl_perc_3 = R.raw.who_age_head_girl_perc_3;
        public static final int who_age_head_girl_perc_50 = R.raw.who_age_head_girl_perc_50;
        public static final int who_age_head_girl_perc_85 = R.raw.who_age_head_girl_perc_85;
        public static final int who_age_head_girl_perc_97 = R.raw.who_age_head_girl_perc_97;

        /**
         * Length by age for boys.
         */
        public static final int who_age_length_boy_perc_15 = R.raw.who_age_length_boy_perc_15;
        public static final int who_age_length_boy_perc_3 = R.raw.who_age_length_boy_perc_3;
        public static final int who_age_length_boy_perc_50 = R.raw.who_age_length_boy_perc_50;
        public static final int who_age_length_boy_perc_85 = R.raw.who_age_length_boy_perc_85;
        public static final int who_age_length_boy_perc_97 = R.raw.who_age_length_boy_perc_97;

        /**
         * Length by age for girls.
         */
        public static final int who_age_length_girl_perc_15 = R.raw.who_age_length_girl_perc_15;
        public static final int who_age_length_girl_perc_3 = R.raw.who_age_length_girl_perc_3;
        public static final int who_age_length_girl_perc_50 = R.raw.who_age_length_girl_perc_50;
        public static final int who_age_length_girl_perc_85 = R.raw.who_age_length_girl_perc_85;
        public static final int who_age_length_girl_perc_97 = R.raw.who_age_length_girl_perc_97;

        /**
         * Weight by age for boys.
         */
        public static final int who_age_weight_boy_perc_15 = R.raw.who_age_weight_boy_perc_15;
        public static final int who_age_weight_boy_perc_3 = R.raw.who_age_weight_boy_perc_3;
        public static final int who_age_weight_boy_perc_50 = R.raw.who_age_weight_boy_perc_50;
        public static final int who_age_weight_boy_perc_85 = R.raw.who_age_weight_boy_perc_85;
        public static final int who_age_weight_boy_perc_97 = R.raw.who_age_weight_boy_perc_97;

        /**
         * Weight by age for girls, ordered like the other groups.
         */
        public static final int who_age_weight_girl_perc_15 = R.raw.who_age_weight_girl_perc_15;
        public static final int who_age_weight_girl_perc_3 = R.raw.who_age_weight_girl_perc_3;
        public static final int who_age_weight_girl_perc_50 = R.raw.who_age_weight_girl_perc_50;
        public static final int who_age_weight_girl_perc_85 = R.raw.who_age_weight_girl_perc_85;
        public static final int who_age_weight_girl_perc_97 = R.raw.who_age_weight_girl_perc_97;
    }
}
