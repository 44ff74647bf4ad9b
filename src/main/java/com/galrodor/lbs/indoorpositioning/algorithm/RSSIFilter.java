/*
 * Smooths a stream of RSSI readings with a one-dimensional Kalman filter whose gain is scaled by a
 * forgetting factor, while feeding the same readings into a five-sample RSSIStatistics window.
 * Each correct call samples the window, then predicts, computes the gain, shrinks the uncertainty
 * and blends the reading into the estimate, in that order because each step reads a field the step
 * before it wrote. Until more than ten samples have been seen it returns the window mean instead,
 * though the Kalman estimate keeps being updated underneath.
 */
package com.galrodor.lbs.indoorpositioning.algorithm;

public class RSSIFilter {

    /**
     * Added to the uncertainty on every prediction, so the gain never settles at zero and the
     * filter keeps following slow changes.
     */
    private double processVariance; //! The variance of the adaption measure
    /**
     * Measurement noise; the larger it is relative to the predicted uncertainty, the smaller the
     * gain and the smoother the output.
     */
    private double estimationVariance; //! The variance of the estimations.

    private double estimatedValue; //! The current estimate.
    private double estimatedPrioriValue; //! The apriori estimate.

    //! The uncertainty of the current state.
    private double estimatedError;
    //! The apriori uncertainty.
    private double estimatedPrioriError;

    //! The current estimation gain (Kalman Gain).
    private double estimationGain;

    //! Forgetting factor for old estimates (0..1).
    private double forgettingFactor;

    /**
     * Windowed moments of the raw readings, shared with callers through getStatistics; samples
     * added from outside also count toward the warm-up test in correct.
     */
    private RSSIStatistics statistics;

    // Statistics constants
    public final int STATISTICS_WINDOW_IN_SAMPLES = 5;
    /**
     * Also serves as the warm-up length in correct: the Kalman estimate is returned only once the
     * sample count exceeds this value.
     */
    public final int STATISTICS_HIGHER_ORDER = 10;
    
    
    //**********************************************************************
    //!
    //! Ctor.
    //**********************************************************************

    @SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
    public RSSIFilter() {
        this.processVariance = 5.0e-5;
        this.estimationVariance = 1.0e-2;
        // Multiplies every gain, so the gain stays below 0.999 and a new reading never fully
        // replaces the previous estimate.
        this.forgettingFactor = 0.999;

        this.statistics = new RSSIStatistics(STATISTICS_WINDOW_IN_SAMPLES, STATISTICS_HIGHER_ORDER);

        // Needed so the estimate and its uncertainty start from known values before the first
        // correct.
        reset(); // Put initial state.
    }
    
    //**********************************************************************
    //!
    //! Get current statistics values.
    //**********************************************************************

    @SuppressWarnings("WeakerAccess")
    public RSSIStatistics getStatistics() {
        // Returns the live object, not a snapshot, so it reflects every later correct call.
        return this.statistics;
    }


    //**********************************************************************
    //!
    //! Get the process variance.
    //**********************************************************************
    @SuppressWarnings({"unused", "WeakerAccess"})
    public double getProcessVariance() {
        return this.processVariance;
    }

    //**********************************************************************
    //!
    //! Set the process variance.
    //**********************************************************************
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void setProcessVariance( double processVariance ) {
        // Takes effect at the next timeUpdate; already computed estimates are not revisited.
        this.processVariance = processVariance;
    }

    //**********************************************************************
    //!
    //! Get the estimation variance.
    //**********************************************************************
    @SuppressWarnings({"unused", "WeakerAccess"})
    public double getEstimationVariance() {
        return this.estimationVariance;
    }

    //**********************************************************************
    //!
    //! Set the estimation variance.
    //**********************************************************************
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void setEstimationVariance(double eVariance ) {
        this.estimationVariance = eVariance;
    }


    //**********************************************************************
    //!
    //! Get the current estimate.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public double getEstimatedValue() {
        return this.estimatedValue;
    }

    //**********************************************************************
    //!
    //! Set the current estimate.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void setEstimatedValue( double estValue ) {
        this.estimatedValue = estValue;
    }

    //**********************************************************************
    //!
    //! Get the apriori estimate.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public double getEstimatedPrioriValue() {
        return this.estimatedPrioriValue;
    }

    //**********************************************************************
    //!
    //! Set the a priori estimate.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void setEstimatedPrioriValue( double estPrioriValue ) {
        this.estimatedPrioriValue = estPrioriValue;
    }

    //**********************************************************************
    //!
    //! Get the uncertainty of the current state.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public double getEstimatedError() {
        return this.estimatedError;
    }

    //**********************************************************************
    //!
    //! Set the uncertainty of the current state.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void setEstimatedError( double estError ) {
        this.estimatedError = estError;
    }


    //**********************************************************************
    //!
    //! Get the apriori uncertainty.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public double getEstimatedPrioriError() {
        return this.estimatedPrioriError;
    }

    //**********************************************************************
    //!
    //! Set the apriori uncertainty.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void setEstimatedPrioriError(double estPrioriError ) {
        this.estimatedPrioriError = estPrioriError;
    }


    //**********************************************************************
    //!
    //! Get the current estimation gain.
    //**********************************************************************

    @SuppressWarnings({"unused", "WeakerAccess"})
    public double getEstimationGain() {
        return this.estimationGain;
    }

    //**********************************************************************
    //!
    //! Set the current estimation gain.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void setEstimationGain( double estGain ) {
        this.estimationGain = estGain;
    }

    //**********************************************************************
    //!
    //! Reset.
    //**********************************************************************
    @SuppressWarnings({"unused", "WeakerAccess", "WeakerAccess", "WeakerAccess"})
    public void reset() {

        this.estimatedValue = 0.0;
        // Starting uncertainty, large next to estimationVariance, so the first gain is about 0.993
        // and the first estimate lands close to the first reading.
        this.estimatedError = 1.618033988750;

        // Refills the window with zeros and sets the sample count to zero, which restarts the
        // warm-up in correct. The priori fields and the gain are left as they were; the next
        // correct overwrites them before reading them.
        this.statistics.reset();
    }

    //**********************************************************************
    //!
    //! Time update.
    //**********************************************************************
    @SuppressWarnings("WeakerAccess")
    protected void timeUpdate() {

        this.estimatedPrioriValue = this.estimatedValue;

        // Prediction step: the state is assumed constant, so only the uncertainty grows, by
        // processVariance.
        this.estimatedPrioriError = this.estimatedError + this.processVariance;
    }

    //**********************************************************************
    //!
    //!Calculate the "gain" for Kalman filter
    //**********************************************************************
    protected double gainUpdate() {

        // With the values set after reset, priori error 1.61808 gives 0.999 × 1.61808 / 1.62808 ≈
        // 0.9929.
        this.estimationGain = (this.forgettingFactor * this.estimatedPrioriError /
                (this.estimatedPrioriError + this.estimationVariance));

        return this.estimationGain;
    }

    //**********************************************************************
    //!
    //! Estimate a new error.
    //**********************************************************************

    protected double estimateError() {
        // Continuing that example, (1 − 0.9929) × 1.61808 ≈ 0.0115, so the next gain falls to
        // about 0.54 and the filter starts to smooth.
        this.estimatedError = (1 - this.estimationGain) * this.estimatedPrioriError;

        return this.estimatedError;
    }

    //**********************************************************************
    //!
    //! Estimate a new value.
    //**********************************************************************

    protected double estimate( double value ) {

        // Moves the prediction toward the reading by the gain; from an estimate of 0 and a reading
        // of −60 the example gain gives about −59.57.
        this.estimatedValue = (this.estimatedPrioriValue + this.estimationGain *
                ( value - this.estimatedPrioriValue ));

        return this.estimatedValue;
    }

    //**********************************************************************
    //!
    //!Calculate new values by adding new data to the filter.
    //**********************************************************************
    @SuppressWarnings("unused")
    public double correct( double value )  {
        // Sampled first so the count tested below already includes this reading.
        this.statistics.sample(value, false);

        // Must run before gainUpdate, which reads the priori error this call writes, and before
        // estimate, which reads the priori value.
        timeUpdate();
        gainUpdate();
        estimateError();

        // With STATISTICS_HIGHER_ORDER at 10, the eleventh reading is the first whose Kalman
        // estimate is returned.
        if ( this.statistics.noSamples() > STATISTICS_HIGHER_ORDER ) {
            // Only if we have at least one set of higher order
            // statistics, we can do an estimate.
            return estimate(value);

        } else {

            // Run even while warming up, so the Kalman state has converged by the time its output
            // is used.
            this.estimate(value);

            // This is the mean over the last five window slots, which start as zeros; a first
            // reading of −60 returns (−60) / 5 = −12, so early outputs are pulled toward zero
            // until five readings have arrived.
            return this.statistics.mean();
        }
    }

}
