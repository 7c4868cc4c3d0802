/*
 * Removes outlying stride lengths with Tukey fences. filterSteps copies each step's value into a
 * float array, and when there are more than five values filterOutliers sorts them, interpolates
 * Q1, the median and Q3, and keeps only values inside [Q1 - 1.5 IQR, Q3 + 1.5 IQR]. filterSteps
 * then keeps each original step whose value equals one of the kept values, so the surviving steps
 * stay in their original order. The quartiles and fences of the latest run sit in static fields
 * that every call overwrites. Any exception makes filterSteps return null.
 */
package com.melrotro.android.vibyte.util;

import android.util.Log;

import com.melrotro.android.vibyte.ui.device.StepAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 利用四分位法，进行异常值处理
 * 判断异常值 lower fence=Q1-1.5 IQR，upper fence=Q3+1.5 IQR
 * 第一四分位数 (Q1)，又称“较小四分位数”，等于该样本中所有数值由小到大排列后第25%的数字。
 * 第二四分位数 (Q2)，又称“中位数”，等于该样本中所有数值由小到大排列后第50%的数字。
 * 第三四分位数 (Q3)，又称“较大四分位数”，等于该样本中所有数值由小到大排列后第75%的数字。 IQR（四分位数全距 ，四个四分位是数全距）： Q3与Q1的差，即Q3 - Q1
 */
public class OutlierFilter {
    //定义数据集最小值，最大值，四分位数
    private static double minValue =0d;
    private static double maxValue =0d;
    private static double iqr = 0d;
    private static double q1 = 0d;
    private static double q3 = 0d;
    private static double median = 0d;
    private static double lowerFence = 0d;
    private static double upperFence = 0d;
    /**
     * With five or fewer steps no filtering happens: every step matches its own value and the
     * result is a new list holding all steps in the same order. Callers must handle a null result,
     * which is returned on any exception, including a null list.
     */
    public static List<StepAdapter.StepLength> filterSteps(List<StepAdapter.StepLength> steps){
        List<StepAdapter.StepLength> result;
        try {
            Log.e("AbnormalUtil",".................................................................................................");
            Log.e("AbnormalUtil","....................................       步幅筛选开始       ............................................");
            Log.e("AbnormalUtil",".................................................................................................");
            float[] values = new float[steps.size()];
            Log.e("AbnormalUtil","步幅筛选源步幅数据：");
            for (int i = 0; i < steps.size(); i++) {
                values[i] = steps.get(i).value;
                Log.e("AbnormalUtil","=>  "+ values[i]);
            }
            //当点数量超过5个时，开始异常值处理，如果点数少时不做异常处理
            if (values !=null&& values.length > 5) {
                values = filterOutliers(values);
            }

            //将数组值与list对应
            result = new ArrayList<>();
            //当过滤后的数据为空是 原封返回，否则进行对照
            if(values != null){
                // Matching is by value, not position, so steps with equal values are kept or
                // dropped together, because filtering decided by value alone.
                for (StepAdapter.StepLength step : steps) {
                    for(float value : values){
                        // Exact float equality is reliable here because the kept values are
                        // unchanged copies of the steps' own float values.
                        if(step.value == value){
                            result.add(step);
                            break;
                        }
                    }
                }
            }else{
                result = steps;
            }

            Log.e("AbnormalUtil","步幅筛选筛选后的步幅数据");
            for (StepAdapter.StepLength step : result) {
                Log.e("AbnormalUtil","=>  "+ step.value+","+ step.time);
            }
            Log.e("AbnormalUtil",".................................................................................................");
            Log.e("AbnormalUtil","................................       结束       ...............................................");
            Log.e("AbnormalUtil",".................................................................................................");
        }catch (Exception e){
            Log.e("AbnormalUtil","步幅筛选计算出错 ："+ e.toString());
            result = null;
        }
        return result;
    }

    /**
     * 对异常处理
     * @param xValues 待处理的数据，会被原地排序
     * @return 落在上下限之间的正常值
     */
    private static float[] filterOutliers(float[] xValues) {
        // Sorting is done in place on the caller's array; in filterSteps that is the local values
        // copy, not the step list.
        int xValuesLength = xValues.length;
        //首先数组排序
        Log.e("AbnormalUtil","=============排序前：");
        for (float xValue : xValues) {
            Log.e("AbnormalUtil","= "+xValue);
        }
        Arrays.sort(xValues);
        Log.e("AbnormalUtil","=============排序后：");
        for (double xValue : xValues) {
            Log.e("AbnormalUtil","= "+xValue);
        }
        //定义数组下标（Q1|Q2|Q3）占比
        float qq1 = (xValuesLength + 1) / 4f - 1;
        // Positions are converted to 0-based indexes into the sorted array. For n = 8, qq1 = 1.25 and
        // qq3 = 5.75.
        float qq2 = (xValuesLength + 1) / 2f - 1;
        float qq3 = 3*(xValuesLength + 1) / 4f - 1;
        // minValue and maxValue are only logged, not used in the filtering.
        minValue = xValues[0];
        maxValue = xValues[xValuesLength-1];
        // (n + 1) / 4 can only have fraction 0, 0.25, 0.5 or 0.75. For n = 8 the fraction 0.25
        // gives q1 = 0.75*x[1] + 0.25*x[2]. At fraction 0, floor and ceil coincide and q1 is that
        // element.
        if((qq1 - Math.floor(qq1))<0.5){
            //间距小于0.5时，取0.75*(xValues[左边下标]) + 0.25*(xValues[右边下标])
            q1 = 0.75d*(xValues[(int) Math.floor(qq1)]) + 0.25d*(xValues[(int) Math.ceil(qq1)]);
        }else {
            //间距不小于0.5时，取0.25*(xValues[左边下标]) + 0.75*(xValues[右边下标])
            q1 = 0.25d*(xValues[(int) Math.floor(qq1)]) + 0.75d*(xValues[(int) Math.ceil(qq1)]);
        }

        // For even n the position qq2 ends in .5, so the median averages the two middle elements;
        // for n = 8, qq2 = 3.5 and the median is (x[3] + x[4]) / 2. For odd n, floor and ceil are
        // equal and the middle element is used twice at half weight.
        median = 0.5d*xValues[(int)Math.floor(qq2)]+0.5d*xValues[(int)Math.ceil(qq2)];

        // For n = 8 the fraction 0.75 gives q3 = 0.25*x[5] + 0.75*x[6].
        if((qq3 - Math.floor(qq3))<0.5){
            //间距小于0.5时，左边权重0.75，右边权重0.25
            q3 = 0.75d*(xValues[(int) Math.floor(qq3)]) + 0.25d*(xValues[(int) Math.ceil(qq3)]);
        }else {
            //间距不小于0.5时，左边权重0.25，右边权重0.75
            q3 = 0.25d*(xValues[(int) Math.floor(qq3)]) + 0.75d*(xValues[(int) Math.ceil(qq3)]);
        }
        //iqr (四分位数全距），公式：Q3-Q1
        iqr = q3 - q1;
        //lower fence=Q1-1.5 IQR，upper fence=Q3+1.5 IQR
        lowerFence = q1 - 1.5d*iqr;
        // Example: with q1 = 0.6 and q3 = 0.8, iqr = 0.2, so the fences are 0.3 and 1.1.
        upperFence = q3 + 1.5d*iqr;
        Log.e("AbnormalUtil",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>：5点值");
        Log.e("AbnormalUtil","最小值:"+minValue);
        Log.e("AbnormalUtil","第一四分位数:"+q1);
        Log.e("AbnormalUtil","中位数:"+median);
        Log.e("AbnormalUtil","第三四分位数:"+q3);
        Log.e("AbnormalUtil","最大值:"+maxValue);
        Log.e("AbnormalUtil","四分位数全距:"+(iqr));
        Log.e("AbnormalUtil","上限:"+(lowerFence));
        Log.e("AbnormalUtil","下限:"+(upperFence));
        Log.e("AbnormalUtil","<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        List<Float> result = new ArrayList<Float>();
        Log.e("AbnormalUtil",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>："+"正常值");
        for (float xValue : xValues) {
            // The fences are inclusive, so a value exactly on a fence is kept; the kept values
            // come out in ascending order because the array is already sorted.
            if (xValue < lowerFence || xValue > upperFence) {
                continue;
            }
            Log.e("AbnormalUtil","= "+ xValue);
            result.add(xValue);
        }
        Log.e("AbnormalUtil","<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        // The boxed list is copied back into a primitive array to match what filterSteps expects.
        int length = result.size();
        float[] xValuesArray = new float[length];
        for (int i = 0; i < length; i++) {
            xValuesArray[i] = result.get(i);
        }
        return xValuesArray;
    }
}
