// Stand-in for libijkffmpeg and libopencv_java3, which the Java code only loads.
