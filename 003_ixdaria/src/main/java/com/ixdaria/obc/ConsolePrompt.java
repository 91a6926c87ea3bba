package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A console prompt: some lines of text, then a prompt, then one line read from standard input.
 */
public class ConsolePrompt
{
    // one reader for all prompts, so that input read ahead for one prompt is not lost; a new one
    // when the standard input is replaced
    private static BufferedReader stdin;
    private static InputStream source;

    private String[] lines;
    private String prompt;

    public ConsolePrompt(String[] lines, String prompt)
    {
        this.lines = lines;
        this.prompt = prompt;
    }

    public void display()
    {
        for(int i = 0; i < lines.length; i++)
        {
            System.out.println(lines[i]);
        }
        System.out.print(prompt);
        System.out.flush();
    }

    /**
     * The line entered, without surrounding spaces; the end of the input is an IOException.
     */
    public String readInput() throws IOException
    {
        synchronized(ConsolePrompt.class)
        {
            if(source != System.in)
            {
                source = System.in;
                stdin = new BufferedReader(new InputStreamReader(source));
            }
        }
        String line = stdin.readLine();
        if(line == null)
        {
            throw new EOFException("End of input");
        }
        return line.trim();
    }
}
