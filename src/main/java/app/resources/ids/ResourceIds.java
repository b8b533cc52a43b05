/*
 * Holds a fixed table of named int constants and named int arrays that other code reads by field
 * name. Nothing here computes anything, and every member is public, static and final. The scalar
 * constants form runs that count up by one under a shared name suffix, with jumps and restarts,
 * and many different names hold the same small value. Each non-empty array lists its values in
 * ascending order, and several arrays repeat all or part of another array's contents. The scalars
 * are compile-time constants, so code that reads them keeps its own copy of each value and must be
 * recompiled when a value here changes.
 */
package app.resources.ids;

/**
 * The class is final and declares no constructor, so the compiler supplies a public no-argument
 * one: the class can be instantiated but not subclassed. Every field is static, so an instance
 * carries no state of its own, and members are read as ResourceIds.name.
 */
public final class ResourceIds {
    /**
     * res_D through res_J count 0 to 6 in name order, for example res_D 0, res_G 3 and res_J 6.
     * Other single-letter names restart their own counts: res_N through res_Y run 0 to 11, res_l
     * through res_s run 0 to 7, and res_v and res_w are 0 and 1. A value such as 0 on its own
     * therefore does not tell which name it came from.
     */
    public static final int res_D = 0;
    public static final int res_E = 1;
    public static final int res_F = 2;
    public static final int res_G = 3;
    public static final int res_H = 4;
    public static final int res_I = 5;
    public static final int res_J = 6;
    /**
     * Names ending in 0 form separate runs. Uppercase res_A0 through res_Z0 count 10 to 35 without
     * a gap. A0 through J0 (10 to 19) are declared in the block at the end of the class, while K0
     * (20) through Z0 (35) sit here, so inserting a value inside this run means renumbering names
     * in both blocks. Lowercase res_a0 through res_l0 count 0 to 11, and res_q0 through res_z0
     * restart at 0 and reach 9.
     */
    public static final int res_K0 = 20;
    /**
     * res_K1 and res_K6 both hold 14. Because they are compile-time constants with equal values,
     * they compare equal with ==, and the compiler rejects them as two case labels of the same
     * switch. res_K1 continues the 1-suffix run whose start is described at res_w1.
     */
    public static final int res_K1 = 14;
    /**
     * res_K3 (1) through res_S3 (9) continue from res_J3, which is 0 and is declared at the end of
     * the class, so together they form one run from 0 to 9.
     */
    public static final int res_K3 = 1;
    /**
     * res_K4 (3) through res_Z4 (18) rise by one per letter and continue from res_H4 (0), res_I4
     * (1) and res_J4 (2), which are declared at the end of the class. The count breaks at res_a4,
     * which is 6.
     */
    public static final int res_K4 = 3;
    /**
     * res_K5 (4) through res_N5 (7) complete the run that starts with res_G5 (0) through res_J5
     * (3) in the end-of-class block.
     */
    public static final int res_K5 = 4;
    /**
     * Names ending in 6 run res_y6 (0), res_z6 (1), then res_A6 (2) up to res_I6 (10). After that,
     * res_J6 is 12 and res_K6 is 14. res_M6 and res_O6 are both 0, and res_P6 through res_Z6 count
     * 1 to 11, so res_K6 and res_K1 share 14 while res_M6, res_O6 and res_y6 share 0.
     */
    public static final int res_K6 = 14;
    /**
     * res_K7 (48) through res_O7 (52) continue a run that starts at res_a7 (12) in this block and
     * passes res_z7 (37). It then continues through res_A7 (38) to res_J7 (47), which are declared
     * at the end of the class. After res_O7, the next 7-suffix value is res_P7 at 55.
     */
    public static final int res_K7 = 48;
    public static final int res_L0 = 21;
    public static final int res_L1 = 15;
    public static final int res_L3 = 2;
    public static final int res_L4 = 4;
    public static final int res_L5 = 5;
    public static final int res_L7 = 49;
    public static final int res_M0 = 22;
    public static final int res_M1 = 16;
    public static final int res_M3 = 3;
    public static final int res_M4 = 5;
    public static final int res_M5 = 6;
    public static final int res_M6 = 0;
    public static final int res_M7 = 50;
    public static final int res_N = 0;
    public static final int res_N0 = 23;
    public static final int res_N3 = 4;
    public static final int res_N4 = 6;
    public static final int res_N5 = 7;
    public static final int res_N7 = 51;
    public static final int res_O = 1;
    public static final int res_O0 = 24;
    /**
     * res_O1 and res_P1 hold 0 and 1, a pair apart from the res_w1 to res_M1 run, even though
     * res_M1 (16) comes just before them in name order.
     */
    public static final int res_O1 = 0;
    public static final int res_O3 = 5;
    public static final int res_O4 = 7;
    public static final int res_O6 = 0;
    public static final int res_O7 = 52;
    public static final int res_P = 2;
    public static final int res_P0 = 25;
    public static final int res_P1 = 1;
    public static final int res_P3 = 6;
    public static final int res_P4 = 8;
    public static final int res_P6 = 1;
    /**
     * res_P7 jumps from the 52 of res_O7 to 55, and no 7-suffix name holds 53 or 54. res_P7
     * through res_W7 then count 55 to 62, and 62 is the largest scalar value in the class.
     */
    public static final int res_P7 = 55;
    public static final int res_Q = 3;
    public static final int res_Q0 = 26;
    public static final int res_Q3 = 7;
    public static final int res_Q4 = 9;
    public static final int res_Q6 = 2;
    public static final int res_Q7 = 56;
    public static final int res_R = 4;
    public static final int res_R0 = 27;
    public static final int res_R3 = 8;
    public static final int res_R4 = 10;
    public static final int res_R6 = 3;
    public static final int res_R7 = 57;
    public static final int res_S = 5;
    public static final int res_S0 = 28;
    public static final int res_S3 = 9;
    public static final int res_S4 = 11;
    public static final int res_S6 = 4;
    public static final int res_S7 = 58;
    public static final int res_T = 6;
    public static final int res_T0 = 29;
    public static final int res_T4 = 12;
    public static final int res_T6 = 5;
    public static final int res_T7 = 59;
    public static final int res_U = 7;
    public static final int res_U0 = 30;
    /**
     * res_U2 through res_X2 count 0 to 3. The lowercase 2-suffix names restart at res_c2 and
     * res_d2 (0, 1), then run from res_f2 (0) to res_r2 (12) before jumping at res_s2.
     */
    public static final int res_U2 = 0;
    /**
     * res_U3 through res_Z3 count 0 to 5. res_a3 is 0 again, and res_c3 through res_s3 count 0 to
     * 16 before the jump at res_t3.
     */
    public static final int res_U3 = 0;
    public static final int res_U4 = 13;
    public static final int res_U6 = 6;
    public static final int res_U7 = 60;
    public static final int res_V = 8;
    public static final int res_V0 = 31;
    public static final int res_V2 = 1;
    public static final int res_V3 = 1;
    public static final int res_V4 = 14;
    public static final int res_V6 = 7;
    public static final int res_V7 = 61;
    public static final int res_W = 9;
    public static final int res_W0 = 32;
    public static final int res_W2 = 2;
    public static final int res_W3 = 2;
    public static final int res_W4 = 15;
    public static final int res_W6 = 8;
    public static final int res_W7 = 62;
    public static final int res_X = 10;
    public static final int res_X0 = 33;
    public static final int res_X2 = 3;
    public static final int res_X3 = 3;
    public static final int res_X4 = 16;
    /**
     * res_X5, res_Y5 and res_Z5 hold 0, 1 and 2, but the next names in letter order, res_a5 and
     * res_b5, hold 19 and 20. Sorting these names alphabetically does not sort their values.
     */
    public static final int res_X5 = 0;
    public static final int res_X6 = 9;
    public static final int res_Y = 11;
    public static final int res_Y0 = 34;
    public static final int res_Y3 = 4;
    public static final int res_Y4 = 17;
    public static final int res_Y5 = 1;
    public static final int res_Y6 = 10;
    /**
     * res_Y7 and res_Z7 hold 0 and 1, while res_a7, the next 7-suffix name in sort order, starts
     * at 12. The 7-suffix names therefore have two separate starting points.
     */
    public static final int res_Y7 = 0;
    public static final int res_Z0 = 35;
    public static final int res_Z3 = 5;
    public static final int res_Z4 = 18;
    public static final int res_Z5 = 2;
    public static final int res_Z6 = 11;
    public static final int res_Z7 = 1;
    public static final int res_a0 = 0;
    /**
     * res_a1 (36) and res_b1 (37) sit one and two above res_Z0 (35). res_c1 is 39, so no 1-suffix
     * name holds 38, and res_d1 and res_e1 are 40 and 41.
     */
    public static final int res_a1 = 36;
    public static final int res_a3 = 0;
    /**
     * res_a4 is 6, and res_b4 and res_c4 are 10 and 11. The lowercase pairs res_e4/res_f4,
     * res_h4/res_i4 and res_k4/res_l4 each hold 0 and 1. res_n4 to res_p4 and res_r4 to res_t4
     * each count 0 to 2, and res_w4 is 0.
     */
    public static final int res_a4 = 6;
    public static final int res_a5 = 19;
    /**
     * res_a6 (3) through res_w6 (25) rise by one per letter with no gap, for example res_j6 is 12
     * and res_p6 is 18.
     */
    public static final int res_a6 = 3;
    public static final int res_a7 = 12;
    /**
     * res_a8 is the only scalar whose name ends in 8.
     */
    public static final int res_a8 = 2;
    public static final int res_b0 = 1;
    public static final int res_b1 = 37;
    public static final int res_b4 = 10;
    public static final int res_b5 = 20;
    public static final int res_b6 = 4;
    public static final int res_b7 = 13;
    public static final int res_c0 = 2;
    public static final int res_c1 = 39;
    public static final int res_c2 = 0;
    public static final int res_c3 = 0;
    public static final int res_c4 = 11;
    public static final int res_c6 = 5;
    public static final int res_c7 = 14;
    public static final int res_d0 = 3;
    public static final int res_d1 = 40;
    public static final int res_d2 = 1;
    public static final int res_d3 = 1;
    public static final int res_d6 = 6;
    public static final int res_d7 = 15;
    public static final int res_e0 = 4;
    public static final int res_e1 = 41;
    public static final int res_e3 = 2;
    public static final int res_e4 = 0;
    public static final int res_e6 = 7;
    public static final int res_e7 = 16;
    public static final int res_f0 = 5;
    public static final int res_f2 = 0;
    public static final int res_f3 = 3;
    public static final int res_f4 = 1;
    public static final int res_f6 = 8;
    public static final int res_f7 = 17;
    public static final int res_g0 = 6;
    /**
     * res_g1 (0) through res_m1 (6) form their own run. res_p1/res_q1 and res_s1/res_t1/res_u1
     * also restart at 0.
     */
    public static final int res_g1 = 0;
    public static final int res_g2 = 1;
    public static final int res_g3 = 4;
    public static final int res_g6 = 9;
    public static final int res_g7 = 18;
    public static final int res_h0 = 7;
    public static final int res_h1 = 1;
    public static final int res_h2 = 2;
    public static final int res_h3 = 5;
    public static final int res_h4 = 0;
    public static final int res_h6 = 10;
    public static final int res_h7 = 19;
    public static final int res_i0 = 8;
    public static final int res_i1 = 2;
    public static final int res_i2 = 3;
    public static final int res_i3 = 6;
    public static final int res_i4 = 1;
    /**
     * res_i5, res_n5 and res_p5 are each 0. res_s5 (0) through res_z5 (7) continue into res_A5 (8)
     * and res_B5 (9) at the end of the class.
     */
    public static final int res_i5 = 0;
    public static final int res_i6 = 11;
    public static final int res_i7 = 20;
    public static final int res_j0 = 9;
    public static final int res_j1 = 3;
    public static final int res_j2 = 4;
    public static final int res_j3 = 7;
    public static final int res_j6 = 12;
    public static final int res_j7 = 21;
    public static final int res_k0 = 10;
    public static final int res_k1 = 4;
    public static final int res_k2 = 5;
    public static final int res_k3 = 8;
    public static final int res_k4 = 0;
    public static final int res_k6 = 13;
    public static final int res_k7 = 22;
    public static final int res_l = 0;
    public static final int res_l0 = 11;
    public static final int res_l1 = 5;
    public static final int res_l2 = 6;
    public static final int res_l3 = 9;
    public static final int res_l4 = 1;
    public static final int res_l6 = 14;
    public static final int res_l7 = 23;
    public static final int res_m = 1;
    public static final int res_m1 = 6;
    public static final int res_m2 = 7;
    public static final int res_m3 = 10;
    public static final int res_m6 = 15;
    public static final int res_m7 = 24;
    public static final int res_n = 2;
    public static final int res_n2 = 8;
    public static final int res_n3 = 11;
    public static final int res_n4 = 0;
    public static final int res_n5 = 0;
    public static final int res_n6 = 16;
    public static final int res_n7 = 25;
    public static final int res_o = 3;
    /**
     * res_o0 is 3, although the nearest lowercase 0-suffix name before it, res_l0, is 11. No
     * scalar is named res_m0 or res_n0.
     */
    public static final int res_o0 = 3;
    public static final int res_o2 = 9;
    public static final int res_o3 = 12;
    public static final int res_o4 = 1;
    public static final int res_o6 = 17;
    public static final int res_o7 = 26;
    public static final int res_p = 4;
    public static final int res_p1 = 0;
    public static final int res_p2 = 10;
    public static final int res_p3 = 13;
    public static final int res_p4 = 2;
    public static final int res_p5 = 0;
    public static final int res_p6 = 18;
    public static final int res_p7 = 27;
    public static final int res_q = 5;
    public static final int res_q0 = 0;
    public static final int res_q1 = 1;
    public static final int res_q2 = 11;
    public static final int res_q3 = 14;
    public static final int res_q6 = 19;
    public static final int res_q7 = 28;
    public static final int res_r = 6;
    public static final int res_r0 = 1;
    public static final int res_r2 = 12;
    public static final int res_r3 = 15;
    public static final int res_r4 = 0;
    public static final int res_r6 = 20;
    public static final int res_r7 = 29;
    public static final int res_s = 7;
    public static final int res_s0 = 2;
    public static final int res_s1 = 0;
    /**
     * res_s2 follows the 12 of res_r2 with 15, so no 2-suffix name holds 13 or 14. res_t2 is 16.
     */
    public static final int res_s2 = 15;
    public static final int res_s3 = 16;
    public static final int res_s4 = 1;
    public static final int res_s5 = 0;
    public static final int res_s6 = 21;
    public static final int res_s7 = 30;
    public static final int res_t0 = 3;
    public static final int res_t1 = 1;
    public static final int res_t2 = 16;
    /**
     * No 3-suffix name holds 17 or 18. res_t3 and res_u3 are 19 and 20, after res_s3 at 16.
     */
    public static final int res_t3 = 19;
    public static final int res_t4 = 2;
    public static final int res_t5 = 1;
    public static final int res_t6 = 22;
    public static final int res_t7 = 31;
    public static final int res_u0 = 4;
    public static final int res_u1 = 2;
    public static final int res_u3 = 20;
    public static final int res_u5 = 2;
    public static final int res_u6 = 23;
    public static final int res_u7 = 32;
    public static final int res_v = 0;
    public static final int res_v0 = 5;
    public static final int res_v2 = 0;
    public static final int res_v5 = 3;
    public static final int res_v6 = 24;
    public static final int res_v7 = 33;
    public static final int res_w = 1;
    public static final int res_w0 = 6;
    /**
     * res_w1 (0), res_x1 (1), res_y1 (2) and res_z1 (3) begin a count that res_A1 (4) through
     * res_J1 (13) continue at the end of the class, and that res_K1 through res_M1 (14 to 16)
     * finish in this block.
     */
    public static final int res_w1 = 0;
    public static final int res_w3 = 0;
    public static final int res_w4 = 0;
    public static final int res_w5 = 4;
    public static final int res_w6 = 25;
    public static final int res_w7 = 34;
    public static final int res_x0 = 7;
    public static final int res_x1 = 1;
    public static final int res_x2 = 0;
    public static final int res_x3 = 1;
    public static final int res_x5 = 5;
    public static final int res_x7 = 35;
    public static final int res_y0 = 8;
    public static final int res_y1 = 2;
    public static final int res_y2 = 1;
    public static final int res_y3 = 2;
    public static final int res_y5 = 6;
    public static final int res_y6 = 0;
    public static final int res_y7 = 36;
    public static final int res_z0 = 9;
    public static final int res_z1 = 3;
    public static final int res_z5 = 7;
    public static final int res_z6 = 1;
    public static final int res_z7 = 37;
    /**
     * Holds 21 ascending values. Its last four, 2130903443, 2130903452, 2130903961 and 2130903989,
     * also end arr_x6. Its first value, 16842804, also opens arr_z, arr_p0, arr_q4, arr_X7 and
     * arr_c8, so changing a shared value consistently means editing every array that holds it.
     */
    public static final int[] arr_A = new int[]{
            16842804
            , 2130903099
            , 2130903100
            , 2130903101
            , 2130903102
            , 2130903103
            , 2130903351
            , 2130903352
            , 2130903353
            , 2130903354
            , 2130903356
            , 2130903357
            , 2130903358
            , 2130903359
            , 2130903421
            , 2130903443
            , 2130903452
            , 2130903546
            , 2130903622
            , 2130903961
            , 2130903989
    };
    /**
     * The largest array, with 125 ascending values, so its valid positions are 0 to 124. Two
     * values sit below 17000000 (16842839 and 16842926), followed by values from 2130903040 up to
     * 2130904077. These begin with the unbroken stretch 2130903040 to 2130903052.
     */
    public static final int[] arr_B = new int[]{
            16842839
            , 16842926
            , 2130903040
            , 2130903041
            , 2130903042
            , 2130903043
            , 2130903044
            , 2130903045
            , 2130903046
            , 2130903047
            , 2130903048
            , 2130903049
            , 2130903050
            , 2130903051
            , 2130903052
            , 2130903054
            , 2130903055
            , 2130903056
            , 2130903057
            , 2130903058
            , 2130903059
            , 2130903060
            , 2130903061
            , 2130903062
            , 2130903063
            , 2130903064
            , 2130903065
            , 2130903066
            , 2130903067
            , 2130903068
            , 2130903069
            , 2130903070
            , 2130903074
            , 2130903076
            , 2130903077
            , 2130903078
            , 2130903079
            , 2130903098
            , 2130903138
            , 2130903155
            , 2130903156
            , 2130903157
            , 2130903158
            , 2130903159
            , 2130903165
            , 2130903166
            , 2130903180
            , 2130903189
            , 2130903237
            , 2130903238
            , 2130903239
            , 2130903240
            , 2130903241
            , 2130903242
            , 2130903243
            , 2130903250
            , 2130903251
            , 2130903258
            , 2130903285
            , 2130903328
            , 2130903333
            , 2130903334
            , 2130903343
            , 2130903345
            , 2130903361
            , 2130903362
            , 2130903365
            , 2130903366
            , 2130903368
            , 2130903476
            , 2130903492
            , 2130903625
            , 2130903626
            , 2130903627
            , 2130903628
            , 2130903631
            , 2130903632
            , 2130903633
            , 2130903634
            , 2130903635
            , 2130903636
            , 2130903637
            , 2130903638
            , 2130903639
            , 2130903733
            , 2130903734
            , 2130903735
            , 2130903773
            , 2130903775
            , 2130903796
            , 2130903798
            , 2130903799
            , 2130903800
            , 2130903822
            , 2130903825
            , 2130903827
            , 2130903828
            , 2130903883
            , 2130903884
            , 2130903926
            , 2130903972
            , 2130903974
            , 2130903975
            , 2130903976
            , 2130903978
            , 2130903979
            , 2130903980
            , 2130903981
            , 2130903984
            , 2130903985
            , 2130904024
            , 2130904025
            , 2130904026
            , 2130904027
            , 2130904058
            , 2130904068
            , 2130904069
            , 2130904070
            , 2130904071
            , 2130904072
            , 2130904073
            , 2130904074
            , 2130904075
            , 2130904076
            , 2130904077
    };
    /**
     * Seven ascending values, all in the 2130903000 range, from 2130903106 to 2130904057.
     */
    public static final int[] arr_C = new int[]{
            2130903106
            , 2130903116
            , 2130903118
            , 2130903478
            , 2130903674
            , 2130903712
            , 2130904057
    };
    /**
     * Nine ascending values; only the first, 16843065, lies below 17000000.
     */
    public static final int[] arr_K = new int[]{
            16843065
            , 2130903468
            , 2130903496
            , 2130903684
            , 2130903860
            , 2130903862
            , 2130904034
            , 2130904037
            , 2130904039
    };
    /**
     * Eleven values. The last three, 2130903726, 2130903728 and 2130903729, make up the whole of
     * arr_I2, and the first two, 2130903114 and 2130903369, also open arr_M.
     */
    public static final int[] arr_L = new int[]{
            2130903114
            , 2130903369
            , 2130903407
            , 2130903408
            , 2130903409
            , 2130903410
            , 2130903411
            , 2130903471
            , 2130903726
            , 2130903728
            , 2130903729
    };
    /**
     * Twelve values. 2130903512, 2130903517, 2130903518 and 2130903681 also appear in arr_G4, and
     * 2130903535 appears in both arr_G4 and arr_I3.
     */
    public static final int[] arr_M = new int[]{
            2130903114
            , 2130903369
            , 2130903512
            , 2130903515
            , 2130903517
            , 2130903518
            , 2130903521
            , 2130903533
            , 2130903534
            , 2130903535
            , 2130903543
            , 2130903681
    };
    /**
     * Twenty-nine ascending values. The unbroken stretch 2130903270 to 2130903275 also appears in
     * arr_b8, and five of the six values of arr_e (all except 2130903229) come from this array.
     */
    public static final int[] arr_a = new int[]{
            2130903105
            , 2130903112
            , 2130903113
            , 2130903270
            , 2130903271
            , 2130903272
            , 2130903273
            , 2130903274
            , 2130903275
            , 2130903313
            , 2130903341
            , 2130903342
            , 2130903369
            , 2130903463
            , 2130903470
            , 2130903476
            , 2130903477
            , 2130903480
            , 2130903494
            , 2130903520
            , 2130903640
            , 2130903707
            , 2130903774
            , 2130903791
            , 2130903792
            , 2130903910
            , 2130903913
            , 2130904012
            , 2130904022
    };
    /**
     * A single value, 16842931, which is also the first value of arr_X1 and arr_Q2.
     */
    public static final int[] arr_b = new int[]{
            16842931
    };
    /**
     * A single value, 16843071, which is also the first value of arr_n0.
     */
    public static final int[] arr_c = new int[]{
            16843071
    };
    /**
     * An empty array of length 0. A loop over it runs zero times, and reading position 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] arr_d = new int[0];
    /**
     * Six ascending values; 2130903229 is the only one that arr_a lacks.
     */
    public static final int[] arr_e = new int[]{
            2130903105
            , 2130903112
            , 2130903229
            , 2130903463
            , 2130903913
            , 2130904022
    };
    /**
     * Two values, 2130903394 and 2130903505, in ascending order.
     */
    public static final int[] arr_f = new int[]{
            2130903394
            , 2130903505
    };
    /**
     * Eight ascending values, starting with 16842994 below 17000000.
     */
    public static final int[] arr_g = new int[]{
            16842994
            , 2130903162
            , 2130903163
            , 2130903629
            , 2130903630
            , 2130903703
            , 2130903868
            , 2130903870
    };
    /**
     * Holds the same six values in the same order as arr_Q5, but the two fields refer to separate
     * array objects. == between them is false, while java.util.Arrays.equals returns true.
     */
    public static final int[] arr_h = new int[]{
            16843036
            , 16843156
            , 16843157
            , 16843158
            , 16843532
            , 16843533
    };
    /**
     * Two values. The second, 16843161, is the only value of arr_R5 and the first value of arr_j.
     */
    public static final int[] arr_i = new int[]{
            16842960
            , 16843161
    };
    /**
     * Four ascending values, all below 17000000. After 16843161, the stretch 16843849 to 16843851
     * is unbroken.
     */
    public static final int[] arr_j = new int[]{
            16843161
            , 16843849
            , 16843850
            , 16843851
    };
    /**
     * Eight ascending values: three below 17000000, then five in the 2130903000 range, including
     * the adjacent pair 2130903619 and 2130903620.
     */
    public static final int[] arr_k = new int[]{
            16842964
            , 16843919
            , 16844096
            , 2130903369
            , 2130903396
            , 2130903619
            , 2130903620
            , 2130903904
    };
    /**
     * Four values that skip 2130903900 between 2130903899 and 2130903901; that value appears in
     * arr_T3.
     */
    public static final int[] arr_t = new int[]{
            2130903898
            , 2130903899
            , 2130903901
            , 2130903902
    };
    /**
     * Two adjacent values, 2130903617 and 2130903618.
     */
    public static final int[] arr_u = new int[]{
            2130903617
            , 2130903618
    };
    /**
     * Four ascending values; 2130904010 and 2130904011 are adjacent.
     */
    public static final int[] arr_x = new int[]{
            16843033
            , 2130903888
            , 2130904010
            , 2130904011
    };
    /**
     * Four values. After 16843074 comes the unbroken stretch 2130904005 to 2130904007.
     */
    public static final int[] arr_y = new int[]{
            16843074
            , 2130904005
            , 2130904006
            , 2130904007
    };
    /**
     * Seven values, all below 17000000, including the stretch 16843117 to 16843120 and the
     * adjacent pair 16843666 and 16843667.
     */
    public static final int[] arr_z = new int[]{
            16842804
            , 16843117
            , 16843118
            , 16843119
            , 16843120
            , 16843666
            , 16843667
    };
    /**
     * Thirteen values. Within the stretch 2130903125 to 2130903133 it lacks 2130903130, which is
     * the only value of arr_o5.
     */
    public static final int[] arr_Z = new int[]{
            16843840
            , 2130903114
            , 2130903125
            , 2130903126
            , 2130903127
            , 2130903128
            , 2130903129
            , 2130903131
            , 2130903132
            , 2130903133
            , 2130903458
            , 2130903833
            , 2130903836
    };
    /**
     * A single value, 2130903084.
     */
    public static final int[] arr_m0 = new int[]{
            2130903084
    };
    /**
     * Thirteen values. It shares 2130903276, 2130903277, 2130903279, 2130903280 and 2130903282
     * with arr_C5, which also holds 2130903278 and 2130903281.
     */
    public static final int[] arr_n0 = new int[]{
            16843071
            , 16843072
            , 2130903169
            , 2130903170
            , 2130903171
            , 2130903173
            , 2130903174
            , 2130903175
            , 2130903276
            , 2130903277
            , 2130903279
            , 2130903280
            , 2130903282
    };
    /**
     * Forty-two ascending values: seven below 17000000, then thirty-five from 2130903183 to
     * 2130903990.
     */
    public static final int[] arr_p0 = new int[]{
            16842804
            , 16842901
            , 16842904
            , 16842923
            , 16843039
            , 16843087
            , 16843237
            , 2130903183
            , 2130903184
            , 2130903187
            , 2130903188
            , 2130903190
            , 2130903191
            , 2130903192
            , 2130903194
            , 2130903195
            , 2130903196
            , 2130903197
            , 2130903198
            , 2130903199
            , 2130903200
            , 2130903205
            , 2130903206
            , 2130903207
            , 2130903209
            , 2130903222
            , 2130903223
            , 2130903224
            , 2130903225
            , 2130903226
            , 2130903227
            , 2130903228
            , 2130903384
            , 2130903469
            , 2130903481
            , 2130903486
            , 2130903808
            , 2130903833
            , 2130903836
            , 2130903864
            , 2130903986
            , 2130903990
    };
    /**
     * Seven values. 2130903829 and 2130903873 also appear in arr_v3, whose first value,
     * 2130903181, sits one below this array's first value.
     */
    public static final int[] arr_f1 = new int[]{
            2130903182
            , 2130903201
            , 2130903202
            , 2130903203
            , 2130903829
            , 2130903871
            , 2130903873
    };
    /**
     * Three ascending values.
     */
    public static final int[] arr_n1 = new int[]{
            2130903497
            , 2130903499
            , 2130903503
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_o1 = new int[]{
            2130903218
            , 2130903221
    };
    /**
     * Three values. The middle one, 2130903666, is the only value of arr_h5.
     */
    public static final int[] arr_r1 = new int[]{
            2130903219
            , 2130903666
            , 2130903830
    };
    /**
     * Seventeen ascending values, including the unbroken stretch 2130903398 to 2130903404 (seven
     * values).
     */
    public static final int[] arr_v1 = new int[]{
            2130903233
            , 2130903234
            , 2130903283
            , 2130903398
            , 2130903399
            , 2130903400
            , 2130903401
            , 2130903402
            , 2130903403
            , 2130903404
            , 2130903677
            , 2130903817
            , 2130903819
            , 2130903905
            , 2130904012
            , 2130904013
            , 2130904023
    };
    /**
     * Two adjacent values, 2130903554 and 2130903555.
     */
    public static final int[] arr_N1 = new int[]{
            2130903554
            , 2130903555
    };
    /**
     * Three values. Its first, 16843173, is also the first value of arr_G2.
     */
    public static final int[] arr_Q1 = new int[]{
            16843173
            , 16843551
            , 2130903085
    };
    /**
     * Four values. 2130903167 also opens arr_d4 and arr_g4.
     */
    public static final int[] arr_R1 = new int[]{
            16843015
            , 2130903160
            , 2130903167
            , 2130903168
    };
    /**
     * 110 ascending values: twenty-seven below 17000000, then eighty-three from 2130903088 to
     * 2130904059. The long stretch 2130903559 to 2130903609 skips 2130903601. arr_V1 holds every
     * value here except 2130904059, plus three more (16843189, 16843190 and 2130903327), which
     * brings it to 112.
     */
    public static final int[] arr_S1 = new int[]{
            16842948
            , 16842960
            , 16842972
            , 16842996
            , 16842997
            , 16842999
            , 16843000
            , 16843001
            , 16843002
            , 16843039
            , 16843040
            , 16843071
            , 16843072
            , 16843551
            , 16843552
            , 16843553
            , 16843554
            , 16843555
            , 16843556
            , 16843557
            , 16843558
            , 16843559
            , 16843560
            , 16843701
            , 16843702
            , 16843770
            , 16843840
            , 2130903088
            , 2130903120
            , 2130903121
            , 2130903122
            , 2130903178
            , 2130903265
            , 2130903266
            , 2130903350
            , 2130903423
            , 2130903424
            , 2130903425
            , 2130903426
            , 2130903427
            , 2130903428
            , 2130903429
            , 2130903430
            , 2130903431
            , 2130903432
            , 2130903433
            , 2130903434
            , 2130903435
            , 2130903437
            , 2130903438
            , 2130903439
            , 2130903440
            , 2130903441
            , 2130903559
            , 2130903560
            , 2130903561
            , 2130903562
            , 2130903563
            , 2130903564
            , 2130903565
            , 2130903566
            , 2130903567
            , 2130903568
            , 2130903569
            , 2130903570
            , 2130903571
            , 2130903572
            , 2130903573
            , 2130903574
            , 2130903575
            , 2130903576
            , 2130903577
            , 2130903578
            , 2130903579
            , 2130903580
            , 2130903581
            , 2130903582
            , 2130903583
            , 2130903584
            , 2130903585
            , 2130903586
            , 2130903587
            , 2130903588
            , 2130903589
            , 2130903590
            , 2130903591
            , 2130903592
            , 2130903593
            , 2130903594
            , 2130903595
            , 2130903596
            , 2130903597
            , 2130903598
            , 2130903599
            , 2130903600
            , 2130903602
            , 2130903603
            , 2130903604
            , 2130903605
            , 2130903606
            , 2130903607
            , 2130903608
            , 2130903609
            , 2130903697
            , 2130903698
            , 2130903741
            , 2130903767
            , 2130904043
            , 2130904045
            , 2130904059
    };
    /**
     * Ninety-one ascending values ending at 2130903613. It shares the 2130903559 to 2130903609
     * stretch without 2130903601 with arr_S1 and arr_V1.
     */
    public static final int[] arr_T1 = new int[]{
            16842948
            , 16842965
            , 16842966
            , 16842967
            , 16842968
            , 16842969
            , 16842972
            , 16843039
            , 16843040
            , 16843071
            , 16843072
            , 16843699
            , 16843700
            , 16843840
            , 2130903120
            , 2130903121
            , 2130903122
            , 2130903178
            , 2130903262
            , 2130903265
            , 2130903266
            , 2130903423
            , 2130903424
            , 2130903425
            , 2130903426
            , 2130903427
            , 2130903428
            , 2130903429
            , 2130903430
            , 2130903431
            , 2130903432
            , 2130903433
            , 2130903434
            , 2130903435
            , 2130903437
            , 2130903438
            , 2130903439
            , 2130903440
            , 2130903441
            , 2130903548
            , 2130903559
            , 2130903560
            , 2130903561
            , 2130903562
            , 2130903563
            , 2130903564
            , 2130903565
            , 2130903566
            , 2130903567
            , 2130903568
            , 2130903569
            , 2130903570
            , 2130903571
            , 2130903572
            , 2130903573
            , 2130903574
            , 2130903575
            , 2130903576
            , 2130903577
            , 2130903578
            , 2130903579
            , 2130903580
            , 2130903581
            , 2130903582
            , 2130903583
            , 2130903584
            , 2130903585
            , 2130903586
            , 2130903587
            , 2130903588
            , 2130903589
            , 2130903590
            , 2130903591
            , 2130903592
            , 2130903593
            , 2130903594
            , 2130903595
            , 2130903596
            , 2130903597
            , 2130903598
            , 2130903599
            , 2130903600
            , 2130903602
            , 2130903603
            , 2130903604
            , 2130903605
            , 2130903606
            , 2130903607
            , 2130903608
            , 2130903609
            , 2130903613
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_U1 = new int[]{
            2130903268
            , 2130903771
    };
    /**
     * 112 ascending values; how this array differs from arr_S1 is described there.
     */
    public static final int[] arr_V1 = new int[]{
            16842948
            , 16842960
            , 16842972
            , 16842996
            , 16842997
            , 16842999
            , 16843000
            , 16843001
            , 16843002
            , 16843039
            , 16843040
            , 16843071
            , 16843072
            , 16843189
            , 16843190
            , 16843551
            , 16843552
            , 16843553
            , 16843554
            , 16843555
            , 16843556
            , 16843557
            , 16843558
            , 16843559
            , 16843560
            , 16843701
            , 16843702
            , 16843770
            , 16843840
            , 2130903088
            , 2130903120
            , 2130903121
            , 2130903122
            , 2130903178
            , 2130903265
            , 2130903266
            , 2130903327
            , 2130903350
            , 2130903423
            , 2130903424
            , 2130903425
            , 2130903426
            , 2130903427
            , 2130903428
            , 2130903429
            , 2130903430
            , 2130903431
            , 2130903432
            , 2130903433
            , 2130903434
            , 2130903435
            , 2130903437
            , 2130903438
            , 2130903439
            , 2130903440
            , 2130903441
            , 2130903559
            , 2130903560
            , 2130903561
            , 2130903562
            , 2130903563
            , 2130903564
            , 2130903565
            , 2130903566
            , 2130903567
            , 2130903568
            , 2130903569
            , 2130903570
            , 2130903571
            , 2130903572
            , 2130903573
            , 2130903574
            , 2130903575
            , 2130903576
            , 2130903577
            , 2130903578
            , 2130903579
            , 2130903580
            , 2130903581
            , 2130903582
            , 2130903583
            , 2130903584
            , 2130903585
            , 2130903586
            , 2130903587
            , 2130903588
            , 2130903589
            , 2130903590
            , 2130903591
            , 2130903592
            , 2130903593
            , 2130903594
            , 2130903595
            , 2130903596
            , 2130903597
            , 2130903598
            , 2130903599
            , 2130903600
            , 2130903602
            , 2130903603
            , 2130903604
            , 2130903605
            , 2130903606
            , 2130903607
            , 2130903608
            , 2130903609
            , 2130903697
            , 2130903698
            , 2130903741
            , 2130903767
            , 2130904043
            , 2130904045
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_W1 = new int[]{
            2130903540
            , 2130903903
    };
    /**
     * Seven values. 2130903601, the value that the long stretch in arr_S1, arr_T1 and arr_V1
     * skips, appears here.
     */
    public static final int[] arr_X1 = new int[]{
            16842931
            , 2130903551
            , 2130903552
            , 2130903553
            , 2130903601
            , 2130903611
            , 2130903612
    };
    /**
     * Nine values: 2130903097, the stretch 2130903307 to 2130903312, then 2130903314 and
     * 2130903315.
     */
    public static final int[] arr_Y1 = new int[]{
            2130903097
            , 2130903307
            , 2130903308
            , 2130903309
            , 2130903310
            , 2130903311
            , 2130903312
            , 2130903314
            , 2130903315
    };
    /**
     * Eight ascending values.
     */
    public static final int[] arr_Z1 = new int[]{
            2130903094
            , 2130903095
            , 2130903119
            , 2130903236
            , 2130903355
            , 2130903457
            , 2130903882
            , 2130903993
    };
    /**
     * Six ascending values.
     */
    public static final int[] arr_a2 = new int[]{
            2130903232
            , 2130903369
            , 2130903405
            , 2130903469
            , 2130903864
            , 2130903869
    };
    /**
     * Two adjacent values. The first, 2130903123, is the only value of arr_u2.
     */
    public static final int[] arr_b2 = new int[]{
            2130903123
            , 2130903124
    };
    /**
     * Seventeen values. Its first, 16842766, also opens arr_x4, arr_D5 and arr_N6.
     */
    public static final int[] arr_e2 = new int[]{
            16842766
            , 2130903114
            , 2130903115
            , 2130903137
            , 2130903369
            , 2130903384
            , 2130903412
            , 2130903413
            , 2130903469
            , 2130903479
            , 2130903676
            , 2130903790
            , 2130903808
            , 2130903833
            , 2130903836
            , 2130903864
            , 2130904052
    };
    /**
     * A single value, also held by arr_b2.
     */
    public static final int[] arr_u2 = new int[]{
            2130903123
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_w2 = new int[]{
            2130903529
            , 2130903623
    };
    /**
     * Six consecutive values, 2130903445 to 2130903450.
     */
    public static final int[] arr_z2 = new int[]{
            2130903445
            , 2130903446
            , 2130903447
            , 2130903448
            , 2130903449
            , 2130903450
    };
    /**
     * Ten ascending values: five below 17000000, then five in the 2130903000 range.
     */
    public static final int[] arr_A2 = new int[]{
            16844082
            , 16844083
            , 16844095
            , 16844143
            , 16844144
            , 2130903442
            , 2130903451
            , 2130903452
            , 2130903453
            , 2130904050
    };
    /**
     * Three ascending values.
     */
    public static final int[] arr_B2 = new int[]{
            16843017
            , 16843264
            , 2130903454
    };
    /**
     * Twelve ascending values, all below 17000000.
     */
    public static final int[] arr_F2 = new int[]{
            16843165
            , 16843166
            , 16843169
            , 16843170
            , 16843171
            , 16843172
            , 16843265
            , 16843275
            , 16844048
            , 16844049
            , 16844050
            , 16844051
    };
    /**
     * Two ascending values, both below 17000000.
     */
    public static final int[] arr_G2 = new int[]{
            16843173
            , 16844052
    };
    /**
     * Nine ascending values.
     */
    public static final int[] arr_H2 = new int[]{
            2130903087
            , 2130903154
            , 2130903284
            , 2130903304
            , 2130903724
            , 2130903809
            , 2130903810
            , 2130903814
            , 2130904061
    };
    /**
     * Three values, the same as the last three of arr_L.
     */
    public static final int[] arr_I2 = new int[]{
            2130903726
            , 2130903728
            , 2130903729
    };
    /**
     * Eighteen values. The first ten are the stretch 16843551 to 16843560, followed by 16843770
     * and 16843840, which arr_K2, arr_M2 and arr_d8 also hold.
     */
    public static final int[] arr_J2 = new int[]{
            16843551
            , 16843552
            , 16843553
            , 16843554
            , 16843555
            , 16843556
            , 16843557
            , 16843558
            , 16843559
            , 16843560
            , 16843770
            , 16843840
            , 2130903306
            , 2130903456
            , 2130903697
            , 2130903699
            , 2130904043
            , 2130904045
    };
    /**
     * Twenty values. The first sixteen match arr_M2 exactly. This array ends with 2130904063 to
     * 2130904066, while arr_M2 ends with 2130904062 to 2130904065, so the two share three of their
     * last four.
     */
    public static final int[] arr_K2 = new int[]{
            16843551
            , 16843554
            , 16843555
            , 16843556
            , 16843557
            , 16843558
            , 16843559
            , 16843560
            , 16843770
            , 16843840
            , 2130903306
            , 2130903456
            , 2130903697
            , 2130903699
            , 2130904043
            , 2130904045
            , 2130904063
            , 2130904064
            , 2130904065
            , 2130904066
    };
    /**
     * Twelve ascending values, including the stretch 2130903743 to 2130903746.
     */
    public static final int[] arr_L2 = new int[]{
            2130903306
            , 2130903350
            , 2130903456
            , 2130903537
            , 2130903699
            , 2130903741
            , 2130903743
            , 2130903744
            , 2130903745
            , 2130903746
            , 2130903875
            , 2130904043
    };
    /**
     * Twenty values; how this array compares with arr_K2 is described there.
     */
    public static final int[] arr_M2 = new int[]{
            16843551
            , 16843554
            , 16843555
            , 16843556
            , 16843557
            , 16843558
            , 16843559
            , 16843560
            , 16843770
            , 16843840
            , 2130903306
            , 2130903456
            , 2130903697
            , 2130903699
            , 2130904043
            , 2130904045
            , 2130904062
            , 2130904063
            , 2130904064
            , 2130904065
    };
    /**
     * Ten ascending values, ending with the stretch 2130904047 to 2130904049.
     */
    public static final int[] arr_N2 = new int[]{
            2130903456
            , 2130903699
            , 2130903700
            , 2130903701
            , 2130903714
            , 2130903716
            , 2130903717
            , 2130904047
            , 2130904048
            , 2130904049
    };
    /**
     * Sixty-eight values: nine below 17000000, six from 2130903120 to 2130903266, and then the
     * 2130903559 to 2130903609 stretch without 2130903590 and 2130903601. It ends with 2130903675,
     * 2130903679, 2130903683 and 2130903687.
     */
    public static final int[] arr_O2 = new int[]{
            16842948
            , 16842996
            , 16842997
            , 16842999
            , 16843000
            , 16843001
            , 16843002
            , 16843701
            , 16843702
            , 2130903120
            , 2130903121
            , 2130903122
            , 2130903178
            , 2130903265
            , 2130903266
            , 2130903559
            , 2130903560
            , 2130903561
            , 2130903562
            , 2130903563
            , 2130903564
            , 2130903565
            , 2130903566
            , 2130903567
            , 2130903568
            , 2130903569
            , 2130903570
            , 2130903571
            , 2130903572
            , 2130903573
            , 2130903574
            , 2130903575
            , 2130903576
            , 2130903577
            , 2130903578
            , 2130903579
            , 2130903580
            , 2130903581
            , 2130903582
            , 2130903583
            , 2130903584
            , 2130903585
            , 2130903586
            , 2130903587
            , 2130903588
            , 2130903589
            , 2130903591
            , 2130903592
            , 2130903593
            , 2130903594
            , 2130903595
            , 2130903596
            , 2130903597
            , 2130903598
            , 2130903599
            , 2130903600
            , 2130903602
            , 2130903603
            , 2130903604
            , 2130903605
            , 2130903606
            , 2130903607
            , 2130903608
            , 2130903609
            , 2130903675
            , 2130903679
            , 2130903683
            , 2130903687
    };
    /**
     * Nine ascending values: five below 17000000, then four in the 2130903000 range.
     */
    public static final int[] arr_P2 = new int[]{
            16842927
            , 16842948
            , 16843046
            , 16843047
            , 16843048
            , 2130903342
            , 2130903344
            , 2130903680
            , 2130903863
    };
    /**
     * Four ascending values, all below 17000000.
     */
    public static final int[] arr_Q2 = new int[]{
            16842931
            , 16842996
            , 16842997
            , 16843137
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_R2 = new int[]{
            2130903493
            , 2130903498
    };
    /**
     * Two adjacent values.
     */
    public static final int[] arr_S2 = new int[]{
            16843436
            , 16843437
    };
    /**
     * Four consecutive values, 2130903107 to 2130903110.
     */
    public static final int[] arr_T2 = new int[]{
            2130903107
            , 2130903108
            , 2130903109
            , 2130903110
    };
    /**
     * Five consecutive values, 2130903643 to 2130903647.
     */
    public static final int[] arr_Y2 = new int[]{
            2130903643
            , 2130903644
            , 2130903645
            , 2130903646
            , 2130903647
    };
    /**
     * A single value, 16843296, which arr_q5 also holds.
     */
    public static final int[] arr_Z2 = new int[]{
            16843296
    };
    /**
     * Twenty-one values. It opens with 16842964, then the stretch 16843191 to 16843194 that also
     * begins arr_I3. It holds 2130903292, the value that arr_r5 skips.
     */
    public static final int[] arr_b3 = new int[]{
            16842964
            , 16843191
            , 16843192
            , 16843193
            , 16843194
            , 16843237
            , 2130903114
            , 2130903115
            , 2130903292
            , 2130903369
            , 2130903480
            , 2130903482
            , 2130903483
            , 2130903484
            , 2130903487
            , 2130903488
            , 2130903808
            , 2130903833
            , 2130903836
            , 2130903906
            , 2130903907
    };
    /**
     * Three values; their overlap with arr_f1 is described there.
     */
    public static final int[] arr_v3 = new int[]{
            2130903181
            , 2130903829
            , 2130903873
    };
    /**
     * Ten values, ending with the stretch 2130904078 to 2130904080.
     */
    public static final int[] arr_z3 = new int[]{
            16843277
            , 2130903316
            , 2130903317
            , 2130903318
            , 2130903319
            , 2130903711
            , 2130903797
            , 2130904078
            , 2130904079
            , 2130904080
    };
    /**
     * Ten ascending values; the last, 2130903535, also appears in arr_M and arr_G4.
     */
    public static final int[] arr_I3 = new int[]{
            16843191
            , 16843192
            , 16843193
            , 16843194
            , 2130903513
            , 2130903522
            , 2130903523
            , 2130903530
            , 2130903531
            , 2130903535
    };
    /**
     * Twelve values, including 2130903900, the value arr_t skips.
     */
    public static final int[] arr_T3 = new int[]{
            16843237
            , 2130903172
            , 2130903183
            , 2130903185
            , 2130903186
            , 2130903187
            , 2130903808
            , 2130903833
            , 2130903836
            , 2130903900
            , 2130903906
            , 2130903907
    };
    /**
     * Holds the same two values in the same order as arr_g4, declared as a separate array object.
     * Its second value, 2130904054, is the only value of arr_U5.
     */
    public static final int[] arr_d4 = new int[]{
            2130903167
            , 2130904054
    };
    /**
     * Same contents as arr_d4, held in a separate array object.
     */
    public static final int[] arr_g4 = new int[]{
            2130903167
            , 2130904054
    };
    /**
     * Exactly the pair 2130903833 and 2130903836. The same pair also appears in arr_Z, arr_p0,
     * arr_e2, arr_b3, arr_T3, arr_G4, arr_C5 and arr_N6.
     */
    public static final int[] arr_j4 = new int[]{
            2130903833
            , 2130903836
    };
    /**
     * Three values. Only the first differs from arr_q4: 16843958 here against 16842804 there.
     */
    public static final int[] arr_m4 = new int[]{
            16843958
            , 16844159
            , 2130903622
    };
    /**
     * Three values, sharing 16844159 and 2130903622 with arr_m4.
     */
    public static final int[] arr_q4 = new int[]{
            16842804
            , 16844159
            , 2130903622
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_u4 = new int[]{
            2130903220
            , 2130903539
    };
    /**
     * A single value, 2130903706.
     */
    public static final int[] arr_v4 = new int[]{
            2130903706
    };
    /**
     * Six ascending values, all below 17000000, including the adjacent pair 16843230 and 16843231.
     */
    public static final int[] arr_x4 = new int[]{
            16842766
            , 16842960
            , 16843156
            , 16843230
            , 16843231
            , 16843232
    };
    /**
     * Twenty-three values: thirteen below 17000000, then ten from 2130903053 to 2130904029.
     */
    public static final int[] arr_y4 = new int[]{
            16842754
            , 16842766
            , 16842960
            , 16843014
            , 16843156
            , 16843230
            , 16843231
            , 16843233
            , 16843234
            , 16843235
            , 16843236
            , 16843237
            , 16843375
            , 2130903053
            , 2130903071
            , 2130903073
            , 2130903086
            , 2130903269
            , 2130903487
            , 2130903488
            , 2130903713
            , 2130903861
            , 2130904029
    };
    /**
     * Nine values. The unbroken stretch 16843052 to 16843057 follows 16842926.
     */
    public static final int[] arr_z4 = new int[]{
            16842926
            , 16843052
            , 16843053
            , 16843054
            , 16843055
            , 16843056
            , 16843057
            , 2130903789
            , 2130903908
    };
    /**
     * Six consecutive values, 2130903688 to 2130903693.
     */
    public static final int[] arr_A4 = new int[]{
            2130903688
            , 2130903689
            , 2130903690
            , 2130903691
            , 2130903692
            , 2130903693
    };
    /**
     * Six ascending values.
     */
    public static final int[] arr_B4 = new int[]{
            2130903088
            , 2130903350
            , 2130903696
            , 2130903698
            , 2130903741
            , 2130904043
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_C4 = new int[]{
            2130903715
            , 2130903718
    };
    /**
     * Six ascending values.
     */
    public static final int[] arr_D4 = new int[]{
            2130903092
            , 2130903305
            , 2130903548
            , 2130903694
            , 2130903697
            , 2130903865
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_E4 = new int[]{
            2130903320
            , 2130903549
    };
    /**
     * Three consecutive values, 2130903958 to 2130903960.
     */
    public static final int[] arr_F4 = new int[]{
            2130903958
            , 2130903959
            , 2130903960
    };
    /**
     * Twenty-three values: three below 17000000, then twenty from 2130903369 to 2130903836.
     */
    public static final int[] arr_G4 = new int[]{
            16842964
            , 16842973
            , 16843039
            , 2130903369
            , 2130903462
            , 2130903512
            , 2130903514
            , 2130903516
            , 2130903517
            , 2130903518
            , 2130903519
            , 2130903522
            , 2130903523
            , 2130903524
            , 2130903525
            , 2130903526
            , 2130903527
            , 2130903528
            , 2130903532
            , 2130903535
            , 2130903681
            , 2130903833
            , 2130903836
    };
    /**
     * Two ascending values.
     */
    public static final int[] arr_c5 = new int[]{
            2130903217
            , 2130903957
    };
    /**
     * Twelve values, opening with the stretch 2130903347 to 2130903349 and closing with 2130904030
     * to 2130904032.
     */
    public static final int[] arr_d5 = new int[]{
            2130903347
            , 2130903348
            , 2130903349
            , 2130903621
            , 2130903671
            , 2130903678
            , 2130903702
            , 2130903710
            , 2130903719
            , 2130904030
            , 2130904031
            , 2130904032
    };
    /**
     * Three ascending values.
     */
    public static final int[] arr_e5 = new int[]{
            16843126
            , 16843465
            , 2130903723
    };
    public static final int[] arr_f5 = new int[]{
            2130903897
    };
    /**
     * Five ascending values.
     */
    public static final int[] arr_g5 = new int[]{
            16842972
            , 16843551
            , 2130903590
            , 2130903697
            , 2130904059
    };
    /**
     * A single value, also held by arr_r1.
     */
    public static final int[] arr_h5 = new int[]{
            2130903666
    };
    public static final int[] arr_j5 = new int[]{
            2130903685
            , 2130904056
    };
    public static final int[] arr_k5 = new int[]{
            2130903725
            , 2130903731
    };
    /**
     * Twelve values, including the unbroken stretch 2130903414 to 2130903418.
     */
    public static final int[] arr_l5 = new int[]{
            16842948
            , 16842987
            , 16842993
            , 2130903414
            , 2130903415
            , 2130903416
            , 2130903417
            , 2130903418
            , 2130903550
            , 2130903807
            , 2130903881
            , 2130903889
    };
    public static final int[] arr_m5 = new int[]{
            2130903508
    };
    public static final int[] arr_o5 = new int[]{
            2130903130
    };
    /**
     * Seventeen values: four below 17000000, then thirteen from 2130903222 to 2130904060.
     */
    public static final int[] arr_q5 = new int[]{
            16842970
            , 16843039
            , 16843296
            , 16843364
            , 2130903222
            , 2130903261
            , 2130903321
            , 2130903459
            , 2130903489
            , 2130903547
            , 2130903793
            , 2130903794
            , 2130903820
            , 2130903821
            , 2130903909
            , 2130903917
            , 2130904060
    };
    /**
     * Ten values covering 2130903287 to 2130903297 except 2130903292.
     */
    public static final int[] arr_r5 = new int[]{
            2130903287
            , 2130903288
            , 2130903289
            , 2130903290
            , 2130903291
            , 2130903293
            , 2130903294
            , 2130903295
            , 2130903296
            , 2130903297
    };
    /**
     * Eleven values. It opens with the unbroken stretch 2130903276 to 2130903282, then holds
     * 2130903833, 2130903836, 2130903906 and 2130903907.
     */
    public static final int[] arr_C5 = new int[]{
            2130903276
            , 2130903277
            , 2130903278
            , 2130903279
            , 2130903280
            , 2130903281
            , 2130903282
            , 2130903833
            , 2130903836
            , 2130903906
            , 2130903907
    };
    /**
     * Twenty-two values: five below 17000000, then seventeen from 2130903460 to 2130904038.
     */
    public static final int[] arr_D5 = new int[]{
            16842766
            , 16842788
            , 16843078
            , 16843486
            , 16843487
            , 2130903460
            , 2130903461
            , 2130903541
            , 2130903542
            , 2130903994
            , 2130903995
            , 2130903996
            , 2130903997
            , 2130903998
            , 2130904002
            , 2130904003
            , 2130904004
            , 2130904008
            , 2130904034
            , 2130904035
            , 2130904036
            , 2130904038
    };
    /**
     * Three consecutive values, 2130903877 to 2130903879.
     */
    public static final int[] arr_E5 = new int[]{
            2130903877
            , 2130903878
            , 2130903879
    };
    /**
     * Eight ascending values.
     */
    public static final int[] arr_F5 = new int[]{
            16843039
            , 2130903072
            , 2130903090
            , 2130903111
            , 2130903114
            , 2130903115
            , 2130903369
            , 2130903672
    };
    /**
     * Five ascending values, four of them below 17000000.
     */
    public static final int[] arr_O5 = new int[]{
            16842930
            , 16843126
            , 16843131
            , 16843362
            , 2130903774
    };
    /**
     * Two values. The second, 2130903267, also opens arr_f8.
     */
    public static final int[] arr_P5 = new int[]{
            16842960
            , 2130903267
    };
    /**
     * Same six values as arr_h, held in a separate array object.
     */
    public static final int[] arr_Q5 = new int[]{
            16843036
            , 16843156
            , 16843157
            , 16843158
            , 16843532
            , 16843533
    };
    /**
     * A single value, also held by arr_i and arr_j.
     */
    public static final int[] arr_R5 = new int[]{
            16843161
    };
    public static final int[] arr_S5 = new int[]{
            2130903322
    };
    /**
     * Fourteen values: three below 17000000, then eleven from 2130903867 to 2130904041.
     */
    public static final int[] arr_T5 = new int[]{
            16843044
            , 16843045
            , 16843074
            , 2130903867
            , 2130903885
            , 2130903922
            , 2130903923
            , 2130903927
            , 2130903999
            , 2130904000
            , 2130904001
            , 2130904033
            , 2130904040
            , 2130904041
    };
    /**
     * A single value, also the second value of arr_d4 and arr_g4.
     */
    public static final int[] arr_U5 = new int[]{
            2130904054
    };
    /**
     * Three ascending values, all below 17000000.
     */
    public static final int[] arr_V5 = new int[]{
            16842754
            , 16842994
            , 16843087
    };
    /**
     * Twenty-six values covering 2130903930 to 2130903956 except 2130903953.
     */
    public static final int[] arr_W5 = new int[]{
            2130903930
            , 2130903931
            , 2130903932
            , 2130903933
            , 2130903934
            , 2130903935
            , 2130903936
            , 2130903937
            , 2130903938
            , 2130903939
            , 2130903940
            , 2130903941
            , 2130903942
            , 2130903943
            , 2130903944
            , 2130903945
            , 2130903946
            , 2130903947
            , 2130903948
            , 2130903949
            , 2130903950
            , 2130903951
            , 2130903952
            , 2130903954
            , 2130903955
            , 2130903956
    };
    /**
     * Sixteen values: twelve below 17000000, then the same four that end arr_A.
     */
    public static final int[] arr_x6 = new int[]{
            16842901
            , 16842902
            , 16842903
            , 16842904
            , 16842906
            , 16842907
            , 16843105
            , 16843106
            , 16843107
            , 16843108
            , 16843692
            , 16844165
            , 2130903443
            , 2130903452
            , 2130903961
            , 2130903989
    };
    /**
     * A single value, 2130903987.
     */
    public static final int[] arr_L6 = new int[]{
            2130903987
    };
    /**
     * Sixty-three values: three below 17000000, then sixty from 2130903143 to 2130903916. These
     * include the unbroken stretch 2130903143 to 2130903153.
     */
    public static final int[] arr_N6 = new int[]{
            16842766
            , 16842906
            , 16843088
            , 2130903143
            , 2130903144
            , 2130903145
            , 2130903146
            , 2130903147
            , 2130903148
            , 2130903149
            , 2130903150
            , 2130903151
            , 2130903152
            , 2130903153
            , 2130903298
            , 2130903299
            , 2130903300
            , 2130903301
            , 2130903302
            , 2130903303
            , 2130903376
            , 2130903377
            , 2130903378
            , 2130903379
            , 2130903380
            , 2130903381
            , 2130903387
            , 2130903388
            , 2130903389
            , 2130903390
            , 2130903391
            , 2130903392
            , 2130903393
            , 2130903397
            , 2130903464
            , 2130903465
            , 2130903466
            , 2130903467
            , 2130903472
            , 2130903473
            , 2130903474
            , 2130903475
            , 2130903736
            , 2130903737
            , 2130903738
            , 2130903739
            , 2130903740
            , 2130903768
            , 2130903769
            , 2130903770
            , 2130903786
            , 2130903787
            , 2130903788
            , 2130903833
            , 2130903836
            , 2130903892
            , 2130903893
            , 2130903894
            , 2130903895
            , 2130903896
            , 2130903914
            , 2130903915
            , 2130903916
    };
    /**
     * Three values; 2130903382 and 2130903383 are adjacent.
     */
    public static final int[] arr_X7 = new int[]{
            16842804
            , 2130903382
            , 2130903383
    };
    /**
     * Thirty values, including the stretch 2130903270 to 2130903275 shared with arr_a and the
     * stretch 2130904014 to 2130904021.
     */
    public static final int[] arr_b8 = new int[]{
            16842927
            , 16843072
            , 2130903161
            , 2130903230
            , 2130903231
            , 2130903270
            , 2130903271
            , 2130903272
            , 2130903273
            , 2130903274
            , 2130903275
            , 2130903640
            , 2130903641
            , 2130903673
            , 2130903681
            , 2130903704
            , 2130903705
            , 2130903774
            , 2130903910
            , 2130903911
            , 2130903912
            , 2130904012
            , 2130904014
            , 2130904015
            , 2130904016
            , 2130904017
            , 2130904018
            , 2130904019
            , 2130904020
            , 2130904021
    };
    /**
     * Seven values, all but the last below 17000000.
     */
    public static final int[] arr_c8 = new int[]{
            16842804
            , 16842965
            , 16842998
            , 16843071
            , 16843072
            , 16843087
            , 2130903114
    };
    /**
     * Eleven values: 16843552 to 16843560, then 16843770 and 16843840, the same tail as the
     * opening of arr_J2.
     */
    public static final int[] arr_d8 = new int[]{
            16843552
            , 16843553
            , 16843554
            , 16843555
            , 16843556
            , 16843557
            , 16843558
            , 16843559
            , 16843560
            , 16843770
            , 16843840
    };
    /**
     * Eleven ascending values; only the first lies below 17000000.
     */
    public static final int[] arr_e8 = new int[]{
            16842960
            , 2130903104
            , 2130903263
            , 2130903264
            , 2130903364
            , 2130903549
            , 2130903695
            , 2130903741
            , 2130903890
            , 2130904042
            , 2130904044
    };
    /**
     * Five values: 2130903267, then 2130903802 to 2130903805.
     */
    public static final int[] arr_f8 = new int[]{
            2130903267
            , 2130903802
            , 2130903803
            , 2130903804
            , 2130903805
    };
    /**
     * Five ascending values, two of them below 17000000.
     */
    public static final int[] arr_g8 = new int[]{
            16842752
            , 16842970
            , 2130903727
            , 2130903730
            , 2130903991
    };
    /**
     * Three ascending values.
     */
    public static final int[] arr_h8 = new int[]{
            16842964
            , 2130903114
            , 2130903115
    };
    /**
     * A single value, 16842948, which is also the first value of arr_S1, arr_T1, arr_V1 and
     * arr_O2.
     */
    public static final int[] arr_i8 = new int[]{
            16842948
    };
    /**
     * Three ascending values, all below 17000000.
     */
    public static final int[] arr_j8 = new int[]{
            16842960
            , 16842994
            , 16842995
    };

    /**
     * This block continues runs begun near the top of the class: res_A0 through res_J0 (10 to 19)
     * come just below res_K0 (20), and res_A1 through res_J1 (4 to 13) come just below res_K1
     * (14). Because these are compile-time constants with literal values, placing them after the
     * arrays changes neither their values nor the order of class initialisation.
     */
    public static final int res_A0 = 10;
    public static final int res_A1 = 4;
    public static final int res_A3 = 1;
    public static final int res_A5 = 8;
    /**
     * res_A6 (2) through res_I6 (10) follow res_z6 (1) by value.
     */
    public static final int res_A6 = 2;
    /**
     * res_A7 (38) through res_J7 (47) fill the values between res_z7 (37) and res_K7 (48).
     */
    public static final int res_A7 = 38;
    public static final int res_B0 = 11;
    public static final int res_B1 = 5;
    public static final int res_B3 = 2;
    public static final int res_B5 = 9;
    public static final int res_B6 = 3;
    public static final int res_B7 = 39;
    public static final int res_C0 = 12;
    public static final int res_C1 = 6;
    /**
     * res_C2, res_D2 and res_E2 count 0 to 2, separately from the lowercase 2-suffix names.
     */
    public static final int res_C2 = 0;
    public static final int res_C3 = 3;
    public static final int res_C6 = 4;
    public static final int res_C7 = 40;
    public static final int res_D0 = 13;
    public static final int res_D1 = 7;
    public static final int res_D2 = 1;
    public static final int res_D3 = 4;
    public static final int res_D6 = 5;
    public static final int res_D7 = 41;
    public static final int res_E0 = 14;
    public static final int res_E1 = 8;
    public static final int res_E2 = 2;
    /**
     * res_E3 is 6 after the 4 of res_D3, so the run from res_A3 (1) to res_H3 (9) has no 5.
     */
    public static final int res_E3 = 6;
    public static final int res_E6 = 6;
    public static final int res_E7 = 42;
    public static final int res_F0 = 15;
    public static final int res_F1 = 9;
    public static final int res_F3 = 7;
    public static final int res_F6 = 7;
    public static final int res_F7 = 43;
    public static final int res_G0 = 16;
    public static final int res_G1 = 10;
    public static final int res_G3 = 8;
    /**
     * res_G5 (0) through res_J5 (3) begin the run that res_K5 through res_N5 finish.
     */
    public static final int res_G5 = 0;
    public static final int res_G6 = 8;
    public static final int res_G7 = 44;
    public static final int res_H0 = 17;
    public static final int res_H1 = 11;
    public static final int res_H3 = 9;
    /**
     * res_H4 (0), res_I4 (1) and res_J4 (2) begin the run that res_K4 continues at 3.
     */
    public static final int res_H4 = 0;
    public static final int res_H5 = 1;
    public static final int res_H6 = 9;
    public static final int res_H7 = 45;
    public static final int res_I0 = 18;
    public static final int res_I1 = 12;
    public static final int res_I4 = 1;
    public static final int res_I5 = 2;
    public static final int res_I6 = 10;
    public static final int res_I7 = 46;
    public static final int res_J0 = 19;
    public static final int res_J1 = 13;
    /**
     * res_J3 is 0, the start of the run that res_K3 through res_S3 continue.
     */
    public static final int res_J3 = 0;
    public static final int res_J4 = 2;
    public static final int res_J5 = 3;
    /**
     * res_J6 is 12 after the 10 of res_I6, so no uppercase 6-suffix name holds 11.
     */
    public static final int res_J6 = 12;
    public static final int res_J7 = 47;
}
