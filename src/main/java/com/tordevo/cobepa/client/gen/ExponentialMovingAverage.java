package com.tordevo.cobepa.client.gen;

/**
 * Class which filters a sequence of input values with the exponential
 * moving average:
 * 
 * S_t = S_{t-1} + a * (y_t - S_{t-1})
 */
public class ExponentialMovingAverage
{
    
    private double alpha;
    private Double oldValue;

    public ExponentialMovingAverage(double alpha)
    {
        this.alpha = alpha;
    }

    public double update(double value)
    {
      
        // The first value seeds the filter unchanged. Example: alpha 0.5, then 10 and 20 give 10
        // and 15.
        if (oldValue == null)
        {
            oldValue = value;
        } else
        {
            double newValue = oldValue + alpha * (value - oldValue);
            oldValue = newValue;
            value = newValue;
        }
        return value;
    }

    public double get()
    {
        // Unboxing throws NullPointerException if update() has not been called yet.
        return oldValue;
    }

}
