/*
 * Plain holder for one row of sensor readings, all kept as text.
 */
package com.melrotro.android.vibyte.model;

/**
 * 6轴传感器的一行数据（加速度、磁力计三轴，俯仰角、横滚角），以文本形式写入excel
 */
public class SensorRow {
    public String axisX, axisY, axisZ;
    public String magX, magY, magZ;
    public String pitch, roll;
}
