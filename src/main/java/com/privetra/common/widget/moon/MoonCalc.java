package com.privetra.common.widget.moon;

import java.util.Calendar;

/**
 * Calculates the moon phase from the Calendar data.
 */
class MoonCalc {

    /**
     * Cumulative days before each month in a non-leap year, indexed from 0. March (index 2) gives
     * 59.
     */
    public static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    /**
     * Only the first three values are read, as year, month and day of the cutoff used in
     * toJulianDay.
     */
    public static final int[] GREGORIAN_REFORM = {1582, 10, 5, 14};
    private double phasePercent;
    /**
     * Static, so every instance shares it and the last computeMoonPhase call overwrites it.
     */
    private static double moonAge;
    private double julianDay;
    private String[] phaseNames = {"New moon", "Waxing crescent", "First quarter", "Waxing gibbous", "Full moon",
            "Waning gibbous", "Last quarter", "Waning crescent"};
    private Calendar calendar;

    public MoonCalc(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Normalize an angle to the range 0 &le; angle &lt; 360
     *
     * @param angle
     *                The values of the angle which will be normalized
     * @return The value of the normalized angle within 0 &le; angle &lt; 360
     */
    public static double normalizeDegrees(double angle) {
        // Floors rather than truncates, so negatives wrap too. -30 gives 330 and 725 gives 5.
        return angle - Math.floor(angle / 360.0) * 360.0;
    }

    /**
     * The Kepler equation which describes the relation eccentric anomaly
     * (E), mean anomaly (M) and the eccentricity (e) of the sun's apparent motion E - e
     * * sin(E) = M, solved with the Newton-Raphson algorithm for root
     * finding
     *
     * @param anomaly
     *                The mean anomaly in degrees
     * @return The eccentric anomaly in radians
     */
    public static double solveKepler(double anomaly) {
        // from x(i+1) = x(i) - f(x(i)) / f'(x(i))
        // where f(x(i)) = x(i) - e * sin(x(i)) - M and
        // f'(x(i)) = 1 - e * cos(x(i))
        double delta;
        double eps = 1.0E-6; // Accuracy level
        double eccentricity = 0.016718; // Eccentricity of Earth's orbit
        double anomalyRad = toRadians(anomaly);
        double eccentricAnomaly = anomalyRad;

        // The loop starts at the mean anomaly because the eccentricity is small. It stops once the
        // residual of E - e*sin(E) - M is within 1e-6.
        do {
            delta = eccentricAnomaly - Math.sin(eccentricAnomaly) * eccentricity - anomalyRad;
            eccentricAnomaly -= delta / (1 - Math.cos(eccentricAnomaly) * eccentricity);
        } while (Math.abs(delta) - eps > 0);

        return eccentricAnomaly;
    }

    /**
     * Computes the illumination percentage of the moon for the current date
     *
     * @param julianDay
     *                The Julian day in question
     * @return The illumination percentage of the moon, negative while waning
     */
    public static double computeMoonPhase(double julianDay) {
        // Days counted from a fixed epoch. Every angle below is a linear function of this count.
        double days = julianDay - 2444238.5;
        double meanAnomaly = normalizeDegrees(normalizeDegrees(0.9856473320990837 * days) + 278.83354 - 282.596403);
        // The true anomaly v comes from tan(v/2) = sqrt((1+e)/(1-e)) * tan(E/2). With e =
        // 0.016718, (1+e)/(1-e) = 1.0340044870...
        double true_anom = toDegrees(arcTan(Math.sqrt(1.0340044870138985) * Math.tan(solveKepler(meanAnomaly) / 2))) * 2;
        double lambda = normalizeDegrees(true_anom + 282.596403);
        double n = normalizeDegrees(13.1763966 * days + 64.975464);
        double mprime = normalizeDegrees(n - days * 0.1114041 - 349.383063);
        double evectionAdd = 1.2739 * Math.sin(toRadians(2 * (n - lambda) - mprime));
        double annualEq = 0.1858 * Math.sin(toRadians(meanAnomaly));
        double a3Add = 0.37 * Math.sin(toRadians(meanAnomaly));
        double lambdaSemi1 = (mprime + evectionAdd - annualEq - a3Add);
        double ec = 6.2886 * Math.sin(toRadians(lambdaSemi1));
        double a4Add = 0.214 * Math.sin(toRadians(2 * lambdaSemi1));
        double lambdaSemi2 = n + evectionAdd + ec - annualEq + a4Add;
        double aeAdd = 0.6583 * Math.sin(toRadians(2 * (lambdaSemi2 - lambda)));
        double lambdaPrime = lambdaSemi2 + aeAdd;
        // The moon's longitude minus the sun's. Its cosine drives the illuminated fraction.
        double deltaLambdaPrime = lambdaPrime - lambda;
        // Illuminated fraction in percent
        double i = (1 - Math.cos(toRadians(deltaLambdaPrime))) / 2 * 100;
        // Past 180 degrees the moon is waning, so the sign flips. At 270 degrees i is 50 and is
        // returned as -50.
        boolean negative = 0 < normalizeDegrees(deltaLambdaPrime) - 180;
        if (negative) {
            i *= -1;
        }
        // The angle is scaled to days. 180 degrees gives about 14.77.
        moonAge = (normalizeDegrees(deltaLambdaPrime) / 360) * 29.53058868;
        return i;
    }


    /**
     * Converts a Calendar Object to a Julian Day Number.
     */
    public static double toJulianDay(Calendar c) {
        long year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        month++; // Calculation of month starts with 1
        int calendarMonth = month;

        long julianYear = year;
        // January and February are counted as months 13 and 14 of the previous year. February 2024
        // becomes month 14 of 2023.
        if (month <= 2) {
            julianYear -= 1;
            month += 12;
        }
        // Dates before the Gregorian calendar reform get no correction
        double gregorianCalOffset = 0;
        if (year >= GREGORIAN_REFORM[0] && !(year == GREGORIAN_REFORM[0] && calendarMonth < GREGORIAN_REFORM[1]) && !(year == GREGORIAN_REFORM[0] && calendarMonth == GREGORIAN_REFORM[1] && day < GREGORIAN_REFORM[2])) {
            int gregA = (int) (julianYear / 100);
            // For julianYear 2023, gregA is 20 and the offset is 2 - 20 + 5 = -13.
            gregorianCalOffset = 2 - gregA + gregA / 4;
        }
        // The casts keep only integer parts. For 2000-01-01 12:00 the sum is 2453069, and the
        // result is 2453069 - 1524.5 + 0.5 = 2451545.0.
        double julianDays = (long) (365.25 * (julianYear + 4716)) + (int) (30.6001 * (month + 1)) + day + gregorianCalOffset;
        // Uses the calendar's own fields as they are, so its time zone shifts the result.
        double timeDay = (second + 60. * (minute + 60. * hour)) / 86400.0d;
        return julianDays - 1524.5 + timeDay;
    }

    /**
     * Recomputed on every call from the current calendar fields. Nothing is cached.
     */
    public double getPhasePercent() {
        julianDay = toJulianDay(calendar);
        phasePercent = computeMoonPhase(julianDay);
        return phasePercent;
    }

    public int getPhaseIndex() {
        return computePhaseIndex(calendar);
    }

    public String getPhaseName(int index) {
        return phaseNames[index];
    }

    /**
     * Static method to pre compute the index of the moon phase.
     *
     * @param calendar
     *                The calendar which will be used
     * @return Position (0..7) in the phase named array
     */
    private static int computePhaseIndex(Calendar calendar) {

        // Indexed by 1-based month and gives a 0-based day of year. January 1 is 1 - 1 = 0, and
        // March 1 is 1 + 58 = 59 (one more in leap years).
        final int[] DAYS_TO_MONTH = {-1, -1, 30, 58, 89, 119, 150, 180, 211, 241, 272, 303, 333};

        // get the year, month, day and second
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // calculate the day of the year
        double dayOfYear = (double) (day + (hour / 24) + (minute / 1440) + (seconds / 86400));

        // validate the month
        if (month < 0 || month > 12)
            month = 0;

        // calculate the day of the year
        dayOfYear += (double) DAYS_TO_MONTH[month];
        // The leap day only counts for dates after February.
        if (month > 2 && isLeapYear(year))
            dayOfYear += 1.0;

        // calculate the epact
        int epact = ((year % 19 + 1) * 11 + 20 + ((year / 100 + 1) * 8 + 5) / 25 - 5 - ((year / 100 + 1) * 3 / 4 - 12)) % 30;
        // Java's % can return zero or a negative value, so the epact is moved into 1..30.
        if (epact <= 0)
            epact += 30;

        // get the epact day
        int epact_day = (int) dayOfYear + epact;
        if ((epact == 25 && (year % 19) + 1 > 11) || epact == 24)
            epact_day++;

        // calculate the moon phase
        return ((epact_day * 6 + 11) % 177 / 22) & 7;
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: 1900 is not a leap year, 2000 is.
        return year % 4 == 0 && (year % 400 == 0 || year % 100 != 0);
    }

    public static double toRadians(double degrees) {
        return degrees * (Math.PI / 180);
    }

    public static double toDegrees(double radians) {
        // The factor is 180/PI.
        return radians * 57.29577951308232;
    }

    /**
     * Computes an approximation of the arctangent in the range [-PI/2, PI/2]
     *
     * @param x
     *                The value for which the arctangent will be computed
     * @return The approximated arctangent in radians
     */
    public static double arcTan(double x) {
        double xp = x;
        int extraIter = 0;
        boolean neg = false;
        boolean invert = false;

        if (x < 0) {
            neg = true;
            xp = Math.abs(xp);
        }
        // For |x| > 1 this uses atan(x) = PI/2 - atan(1/x), which is undone further down.
        if (xp > 1) {
            xp = 1.0 / xp;
            invert = true;
        }
        // reduce the argument below PI / 12, each step removes PI / 6
        while (xp > 0.2617993877991494) {
            extraIter++;
            xp = (xp * 1.7320508075688772 - 1.0) * (1.0 / (xp + 1.7320508075688772));
        }
        double xSquared = xp * xp;
        // This rational approximation is only used on the reduced argument, at most PI/12.
        double res = (0.55913709 / (1.4087812 + xSquared) + 0.60310579 - xSquared * 0.05160454) * xp;
        while (extraIter > 0) {
            res += 0.5235987755982988;
            extraIter--;
        }
        if (invert)
            res = 1.5707963267948966 - res;
        if (neg)
            res = -res;

        return res;
    }

}
