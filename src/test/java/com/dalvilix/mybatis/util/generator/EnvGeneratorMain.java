package com.dalvilix.mybatis.util.generator;

import com.dalvilix.mybatis.util.generator.main.GeneratorCodeByEnvironment;

/** A user's generator main, started by {@link GeneratorCodeByEnvironmentTest} in its own JVM. */
public class EnvGeneratorMain {

    public static void main(String[] args) throws Exception {
        GeneratorCodeByEnvironment.config().run(args[0], args[1]);
    }
}
