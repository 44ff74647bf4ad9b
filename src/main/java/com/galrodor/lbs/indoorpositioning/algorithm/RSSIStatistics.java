package com.galrodor.lbs.indoorpositioning.algorithm;

import java.util.LinkedList;
import java.util.List;

/**
 * Sliding-window statistics over the last m_History samples. Moment i is kept as the running mean
 * of sample^i across the window.
 */
public class RSSIStatistics {


    
    //**********************************************************************
    //!
    //! Ctor.
    //**********************************************************************

    @SuppressWarnings("WeakerAccess")
    public RSSIStatistics(int history , int higherOrder ) {

        // Asserts only fire with assertions enabled. A history of 0 would make sample remove from
        // an empty list and throw.
        assert( history >= 0 ) : "HistoricalStatistics::HistoricalStatistics() "
                + "Invalid number of history.";

        this.m_History = history;

        this.m_Values = new LinkedList<Double>();

        for (int i = 0; i < this.m_History; ++i) {

            this.m_Values.add(0.0);
        }

        assert( higherOrder >= 0 ) : "HistoricalStatistics::HistoricalStatistics() " +
                "Invalid number of higher order statistics.";

        this.m_HigherOrder = higherOrder;

        this.m_Moments = new LinkedList<Double>();

        for (int i=0; i < this.m_HigherOrder; ++i) {

            this.m_Moments.add(0.0);
        }

        // clear rebuilds both lists, so the filling above is replaced immediately.
        this.clear();
    }

    //**********************************************************************
    //!
    //! Clears the object.
    //**********************************************************************
    @SuppressWarnings("unused")
    public void clear() {

        this.m_Overflows = 0;

        this.m_Samples = 0;

        this.m_Zeros = 0;

        // The window starts full of zeros. With history 5, samples -60 and -70 give a mean of
        // -130/5 = -26.
        this.m_Values = new LinkedList<Double>();

        for (int i = 0; i<this.m_History; ++i) {

            this.m_Values.add(0.0);
        }

        this.m_Moments = new LinkedList<Double>();

        for (int i = 0; i<this.m_HigherOrder; ++i) {

            this.m_Moments.add(0.0);
        }

        // Exponent used only for moment 0.
        this.m_Alpha = 1e-4;
    }

    //**********************************************************************
    //! Reset.
    //**********************************************************************
    public void reset() {

        this.clear();
    }

    //**********************************************************************
    //!
    //!Short method for sampling.
    //**********************************************************************
    public void sample( int sample ) {

        this.sample(sample, false);
    }

    //**********************************************************************
    //!
    //!Short method for sampling.
    //**********************************************************************
    @SuppressWarnings("unused")
    public void sample( long sample ) {

        this.sample(sample, false);
    }

    //**********************************************************************
    //!
    //!Short method for sampling.
    //**********************************************************************
    public void sample( double sample ) {

        sample(sample, false);
    }

    //**********************************************************************
    //!
    //!Sample (integer).
    //**********************************************************************
    @SuppressWarnings("WeakerAccess")
    public void sample( int sample, boolean overflow ) {

       this.sample( ( double )sample, overflow );
    }

    //**********************************************************************
    //!
    //!Sample (signed long integer).
    //**********************************************************************
    @SuppressWarnings("unused")
    public void sample( long sample, boolean overflow ) {

        this.sample((double)sample, overflow);
    }

    //**********************************************************************
    //!
    //! Sample (double).
    //**********************************************************************
    @SuppressWarnings("WeakerAccess")
    public void sample(double sample, boolean overflow ) {

        // Add one sample
        ++this.m_Samples;

        // Get the element to remove that was sampled m_History samples ago.
        double remElement = this.m_Values.remove(0);

        // Add new element to queue, rem_element will be lost.
        this.m_Values.add(sample);

        // Update the statistics. Optimize code to do as few divisions as possible.
        final double div = this.m_History;
        // Dividing by m_History rather than by the sample count makes every moment a mean over the
        // full window, zero padding included.
        double alpha = this.m_Alpha;

        // Calculate new moment 0 by removing the effect of the sample
        // that was m_History samples ago, and adding the effect of the new sample. The fractional
        // power is taken of the magnitude, as RSSI samples are negative.
        this.m_Moments.set(0, ( this.m_Moments.get(0) * div - Math.pow( Math.abs(remElement), alpha)
                + Math.pow(Math.abs(sample), alpha) ) / div);

        // Powers of the new and of the removed sample for the higher moments
        double samplePower = 1.0;
        double remPower = 1.0;

        // Powers are built incrementally, so moment i receives sample^i and loses removed^i. A
        // higher order of 10 reaches the 9th power.
        for (int i = 1; i<this.m_HigherOrder; ++i) {

            samplePower *= sample;

            remPower *= remElement;

            this.m_Moments.set(i, (this.m_Moments.get(i) * div - remPower + samplePower) / div);
        }

        // Check for overflow
        if (overflow) {
            ++this.m_Overflows;
        }

        // Count zero samples
        if ( 0.0 == sample ) {
            ++this.m_Zeros;
        }
    }

    //**********************************************************************
    //!
    //!Get the number of overflows.
    //**********************************************************************

    @SuppressWarnings({"WeakerAccess", "SameReturnValue"})
    public int noOverflows()  {

        return this.m_Overflows;
    }

    //**********************************************************************
    //!
    //!Get the number of samples.
    //**********************************************************************
    @SuppressWarnings({"unused", "WeakerAccess", "SameReturnValue"})
    public int noSamples() {

        return this.m_Samples;
    }

    //**********************************************************************
    //!
    //! Get number of zeros.
    //**********************************************************************
    @SuppressWarnings("unused")
    public int noZeros() {

        return this.m_Zeros;
    }

    //**********************************************************************
    //!
    //!Calculate statistical mean.
    //**********************************************************************
    @SuppressWarnings({"WeakerAccess", "SameReturnValue"})
    public double mean() {

        // Needs a higher order of at least 2, or the list lookup throws.
        return this.m_Moments.get(1);
    }

    //**********************************************************************
    //!
    //!Calculate the standard deviation.
    //**********************************************************************
    public double sigma() {

        return Math.sqrt( this.variance() );
    }

    //**********************************************************************
    //!
    //!Calculate the variance.
    //**********************************************************************
    @SuppressWarnings("WeakerAccess")
    public double variance() {

        // Population variance over the window. Window {-60,-70,0,0,0}: E[x²]=1700 and E[x]²=676,
        // giving 1024.
        return ( this.moment(2) - Math.pow( this.moment(1), 2.0 ) );
    }

    //**********************************************************************
    //!
    //! Calculate the k moment value.
    //**********************************************************************
    @SuppressWarnings("WeakerAccess")
    public double moment( int k ) {

        // Valid orders are 0 to m_HigherOrder-1; with 10 that means 0 to 9.
        if ( (k < 0) || (k >= this.m_HigherOrder ) ) {

            throw new IllegalArgumentException("HistoricalStatistics::moment() - Moment order is out of range.");
        }

        return this.m_Moments.get(k);
    }

    //**********************************************************************
    //!
    //! Calculate the skewness, which is moment 3, divided by the 3rd power
    //! of the estimated standard deviation to get rid of any bias in the
    //! calc caused by a low set of samples.
    //**********************************************************************
    @SuppressWarnings("WeakerAccess")
    public double skewness() {

        // n is the window size. With a window of 1 or 2 the divisions give an infinite or NaN
        // result.
        final double nReal = this.m_History;

        double estVariance = nReal * this.variance() / (nReal - 1.0);

        return this.moment(3) * nReal * nReal / (nReal - 1.0) / (nReal - 2.0) /
                Math.pow( estVariance, 1.5 );
    }

    //**********************************************************************
    //!
    //! Calculates the excess kurtosis, which is moment 4, divided by the
    //! 4th power of the estimated standard deviation to get rid of any
    //! bias in the calc caused by a low set of samples. Subtracted by 3.0
    //! to take normal deviation  into account (for positive values, means
    //! "more top" than normal deviation, for negative values the opposite).
    //**********************************************************************
    @SuppressWarnings("WeakerAccess")
    public double kurtosisexcess() {

        // n is the total number of samples seen, not the window size. Fewer than 4 samples yield
        // an infinite or NaN result. moment(4) needs a higher order of at least 5.
        double n = this.m_Samples;

        double var = this.variance();

        double moment4 = this.moment(4);

        double var_est = n * var / (n - 1.0);

        return ((n + 1.0) * moment4 - 3.0 * (n - 1.0) * var * var) * n * n / (n - 1.0) / (n - 2.0) / (n - 3.0)
                / (var_est * var_est);
    }

    //**********************************************************************
    //!
    //! Calculate the kurtosis by adding 3.0 to excess kurtosis. The result of
    //! this will be equal to the kurtosis of a normal deviation, and positive
    //! for "more top" than normal deviation, and negative for the opposite.
    //**********************************************************************
    @SuppressWarnings("WeakerAccess")
    public double kurtosis() {

        return this.kurtosisexcess() + 3.0;
    }


    //**********************************************************************
    //!
    //! Returns a string representation.
    //**********************************************************************
    @Override
    @SuppressWarnings("WeakerAccess")
    public String toString() {

        // Includes skewness and kurtosis, so it can print NaN or Infinity when few samples have
        // been taken.
        StringBuilder buffer = new StringBuilder();
        buffer.append("Statistics[");
        buffer.append("mean : ");
        buffer.append( this.mean() );
        buffer.append( ", variance : " );
        buffer.append( this.variance() );
        buffer.append( ", kurtosis : " );
        buffer.append( this.kurtosis() );
        buffer.append( ", skewness : " );
        buffer.append( this.skewness() );
        buffer.append( "]" );

        return buffer.toString();
    }

    private int m_History;
    private int m_Overflows;
    private int m_Samples;
    private int m_Zeros;
    private List<Double> m_Values;
    private List<Double> m_Moments;
    private int m_HigherOrder;
    private double m_Alpha;
}
